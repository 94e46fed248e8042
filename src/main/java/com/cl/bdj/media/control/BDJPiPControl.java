package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusListener;

/** The secondary video stream (picture in picture); its display is told by the engine's event 29. */
public class BDJPiPControl extends StreamControl implements PiPControl {

    public BDJPiPControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    protected int streamType() {
        return BDJMediaControlHelper.StreamType_SecondaryVideo;
    }

    public void setDisplay(boolean display) {
        MediaErrorHandler.errorTrace(helper().setPiPDisplay(display));
    }

    public boolean getDisplay() {
        return helper().getPiPDisplay();
    }

    public void setFullScreen(boolean fullScreen) {
        MediaErrorHandler.errorTrace(helper().setPiPFullScreen(fullScreen));
    }

    public boolean getFullScreen() {
        return helper().getPiPFullScreen();
    }

    public boolean getIsSyncedDuringTrickPlay() {
        return helper().getPiPSyncedDuringTrickPlay();
    }

    public void addPiPStatusListener(PiPStatusListener listener) {
        m_EventManager.addPiPStatusListener(listener);
    }

    public void removePiPStatusListener(PiPStatusListener listener) {
        m_EventManager.removePiPStatusListener(listener);
    }
}
