package org.bluray.media;

import org.davic.media.SubtitlingLanguageControl;

/** Subtitle (PG / text subtitle) streams; in PiP subtitle mode the PiP subtitle streams are used. */
public interface SubtitlingControl extends SubtitlingLanguageControl, StreamNavigationControl {

    public boolean isPipSubtitleMode();

    public boolean setPipSubtitleMode(boolean mode);
}
