package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PrimaryAudioControl;

/** The primary audio stream. */
public class BDJPrimaryAudioControl extends StreamControl implements PrimaryAudioControl {

    public BDJPrimaryAudioControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    protected int streamType() {
        return BDJMediaControlHelper.StreamType_PrimaryAudio;
    }
}
