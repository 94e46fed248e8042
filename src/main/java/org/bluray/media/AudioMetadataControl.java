package org.bluray.media;

import javax.media.Control;

/** Whether the audio metadata of the streams is applied when the audio is mixed. */
public interface AudioMetadataControl extends Control {

    public boolean setMetadataOn(boolean on);

    public boolean isMetadataOn();
}
