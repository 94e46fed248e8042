package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PrimaryGainControl;

/** Gain of the primary audio. */
public class BDJPrimaryGainControl extends BasicGainControl implements PrimaryGainControl {

    public BDJPrimaryGainControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager, AUDIO_PRIMARY);
    }
}
