package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import javax.media.Time;

import org.bluray.media.AsynchronousPiPControl;

/** The secondary video played on its own timeline. */
public class BDJAsynchronousPiPControl extends BDJPiPControl implements AsynchronousPiPControl {

    public BDJAsynchronousPiPControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public boolean start() {
        return MediaErrorHandler.isSucceeded(helper().startAsynchronousPiP());
    }

    public void stop() {
        MediaErrorHandler.errorTrace(helper().stopAsynchronousPiP());
    }

    public void pause() {
        MediaErrorHandler.errorTrace(helper().pauseAsynchronousPiP(true));
    }

    public void resume() {
        MediaErrorHandler.errorTrace(helper().pauseAsynchronousPiP(false));
    }

    public Time getElapsedTime() {
        return new Time(helper().getPiPCurrentTime());
    }
}
