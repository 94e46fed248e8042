package com.cl.bdj.media.control;

import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.AudioMetadataControl;

/** Whether the mixer applies the audio metadata of the streams. */
public class BDJAudioMetadataControl extends BasicControl implements AudioMetadataControl {

    public BDJAudioMetadataControl(PlayListPlayer player) {
        super(player, null);
    }

    public boolean setMetadataOn(boolean on) {
        return helper().setBDJMetadataOn(on);
    }

    public boolean isMetadataOn() {
        return helper().getBDJMetadataOn();
    }
}
