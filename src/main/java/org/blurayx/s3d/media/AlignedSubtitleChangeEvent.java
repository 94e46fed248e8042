package org.blurayx.s3d.media;

import java.util.EventObject;

public class AlignedSubtitleChangeEvent extends EventObject {

    private final int m_alignment;

    public AlignedSubtitleChangeEvent(AlignedSubtitleControl source, int alignment) {
        super(source);
        m_alignment = alignment;
    }

    public int getAlignment() {
        return m_alignment;
    }
}
