package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.OverallGainControl;

/** Gain of the mixed audio output. */
public class BDJOverallGainControl extends BasicGainControl implements OverallGainControl {

    public BDJOverallGainControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager, AUDIO_OVERALL);
    }
}
