package org.bluray.media;

import org.davic.media.AudioLanguageControl;

public interface PrimaryAudioControl extends AudioLanguageControl, StreamNavigationControl {
}
