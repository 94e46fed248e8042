package org.blurayx.s3d.media;

import javax.media.Control;

/** The offset sequence (of the current play item) that gives the graphics plane its depth. */
public interface GraphicsOffsetSequenceControl extends Control {

    /** No offset sequence: the graphics are shown without offset. */
    public static final int NO_OFFSET_SEQUENCE = 255;

    public int getSequenceId();

    public void setSequenceId(int sequenceId) throws IllegalArgumentException;

    public int getNumberOfSequences();

    public void addGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);

    public void removeGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);
}
