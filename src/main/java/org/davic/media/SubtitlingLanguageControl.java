package org.davic.media;

public interface SubtitlingLanguageControl extends LanguageControl {

    public boolean isSubtitlingOn();

    /** Turns the subtitles on or off; returns whether they were on. */
    public boolean setSubtitling(boolean on);
}
