package org.bluray.ti;

import javax.tv.service.navigation.ServiceComponent;

/** A stream of a play item (primary/secondary video and audio, subtitles). */
public interface TitleComponent extends ServiceComponent {

    public CodingType getCodingType();

    /** The stream number (1-based) in the play item's stream number table. */
    public int getStreamNumber();

    /** The sub path the stream comes from; -1 for the main path. */
    public int getSubPathId();
}
