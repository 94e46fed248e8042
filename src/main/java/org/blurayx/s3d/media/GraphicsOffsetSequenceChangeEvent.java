package org.blurayx.s3d.media;

import java.util.EventObject;

public class GraphicsOffsetSequenceChangeEvent extends EventObject {

    private final int m_sequenceId;

    public GraphicsOffsetSequenceChangeEvent(GraphicsOffsetSequenceControl source, int sequenceId) {
        super(source);
        m_sequenceId = sequenceId;
    }

    public int getSequenceId() {
        return m_sequenceId;
    }
}
