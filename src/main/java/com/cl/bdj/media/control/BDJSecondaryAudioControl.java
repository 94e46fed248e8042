package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.SecondaryAudioControl;

/** The secondary audio stream. */
public class BDJSecondaryAudioControl extends StreamControl implements SecondaryAudioControl {

    public BDJSecondaryAudioControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    protected int streamType() {
        return BDJMediaControlHelper.StreamType_SecondaryAudio;
    }
}
