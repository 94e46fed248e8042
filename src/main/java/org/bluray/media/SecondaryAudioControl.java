package org.bluray.media;

import org.davic.media.AudioLanguageControl;

public interface SecondaryAudioControl extends AudioLanguageControl, StreamNavigationControl {
}
