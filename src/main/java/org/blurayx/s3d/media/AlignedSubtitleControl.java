package org.blurayx.s3d.media;

import javax.media.Control;

/** Where the subtitles of a 3D playlist are placed. */
public interface AlignedSubtitleControl extends Control {

    public static final int NOT_ALIGNED = 0;
    public static final int TOP_ALIGNED = 2;
    public static final int BOTTOM_ALIGNED = 3;

    public int getAlignedSubtitle();

    public void setAlignedSubtitle(int alignment) throws IllegalArgumentException;

    public void addAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener);

    public void removeAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener);
}
