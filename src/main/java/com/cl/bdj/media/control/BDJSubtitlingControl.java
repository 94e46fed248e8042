package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.SubtitlingControl;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitlingEventControl;

/** The subtitle stream (the PiP subtitle streams in PiP subtitle mode) and its display. */
public class BDJSubtitlingControl extends StreamControl implements SubtitlingControl, SubtitlingEventControl {

    public BDJSubtitlingControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    protected int streamType() {
        return isPipSubtitleMode() ? BDJMediaControlHelper.StreamType_PiPPGTextStream
                : BDJMediaControlHelper.StreamType_PGTextStream;
    }

    public boolean isSubtitlingOn() {
        return helper().getSTStreamState();
    }

    public boolean setSubtitling(boolean on) {
        boolean was = isSubtitlingOn();
        MediaErrorHandler.errorTrace(helper().setPGtextSTStreamState(on));
        return was;
    }

    public boolean isPipSubtitleMode() {
        return helper().getPiPPGtextSTStreamValid();
    }

    public boolean setPipSubtitleMode(boolean mode) {
        return MediaErrorHandler.isSucceeded(helper().setPiPPGtextSTStreamValid(mode));
    }

    public void addSubtitleListener(SubtitleListener listener) {
        m_EventManager.addSubtitleListener(listener);
    }

    public void removeSubtitleListener(SubtitleListener listener) {
        m_EventManager.removeSubtitleListener(listener);
    }
}
