package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.SecondaryGainControl;

/** Gain of the secondary audio. */
public class BDJSecondaryGainControl extends BasicGainControl implements SecondaryGainControl {

    public BDJSecondaryGainControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager, AUDIO_SECONDARY);
    }
}
