package org.bluray.media;

import javax.media.Control;

/** Jumps within the playlist; mark types for next/previous: 1 entry mark, 2 link point. */
public interface PlaybackControl extends Control {

    public void addPlaybackControlListener(PlaybackListener listener);

    public void removePlaybackControlListener(PlaybackListener listener);

    public boolean skipToMark(int mark) throws IllegalArgumentException;

    public boolean skipToNextMark(int type) throws IllegalArgumentException;

    public boolean skipToPreviousMark(int type) throws IllegalArgumentException;

    public boolean skipToPlayItem(int item) throws IllegalArgumentException;
}
