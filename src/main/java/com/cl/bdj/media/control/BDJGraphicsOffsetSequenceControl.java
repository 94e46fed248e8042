package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeListener;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;

/** The offset sequence of the current play item that the graphics plane follows in 3D. */
public class BDJGraphicsOffsetSequenceControl extends BasicControl implements GraphicsOffsetSequenceControl {

    public BDJGraphicsOffsetSequenceControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public int getSequenceId() {
        return helper().getGraphicsOffsetSequenceId();
    }

    public void setSequenceId(int sequenceId) throws IllegalArgumentException {
        if (NO_OFFSET_SEQUENCE != sequenceId && (sequenceId < 0 || sequenceId >= getNumberOfSequences())) {
            throw new IllegalArgumentException("no offset sequence " + sequenceId);
        }
        if (sequenceId != getSequenceId() && helper().setGraphicsOffsetSequenceId(sequenceId)) {
            m_EventManager.postGraphicsOffsetSequenceChangeEvent(this, sequenceId);
        }
    }

    public int getNumberOfSequences() {
        int playList = playList();
        return playList < 0 ? 0 : helper().getNumberOfOffsetSequenceId(playList, playItem());
    }

    public void addGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener) {
        m_EventManager.addGraphicsOffsetSequenceChangeListener(listener);
    }

    public void removeGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener) {
        m_EventManager.removeGraphicsOffsetSequenceChangeListener(listener);
    }
}
