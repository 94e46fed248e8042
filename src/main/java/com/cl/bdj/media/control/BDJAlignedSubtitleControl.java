package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.blurayx.s3d.media.AlignedSubtitleChangeListener;
import org.blurayx.s3d.media.AlignedSubtitleControl;

/** Placement of the subtitles of 3D playlists. */
public class BDJAlignedSubtitleControl extends BasicControl implements AlignedSubtitleControl {

    public BDJAlignedSubtitleControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public int getAlignedSubtitle() {
        return helper().getAlignedSubtitle();
    }

    public void setAlignedSubtitle(int alignment) throws IllegalArgumentException {
        if (NOT_ALIGNED != alignment && TOP_ALIGNED != alignment && BOTTOM_ALIGNED != alignment) {
            throw new IllegalArgumentException("alignment " + alignment);
        }
        if (alignment != getAlignedSubtitle() && helper().setAlignedSubtitle(alignment)) {
            m_EventManager.postAlignedSubtitleChangeEvent(this, alignment);
        }
    }

    public void addAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener) {
        m_EventManager.addAlignedSubtitleChangeListener(listener);
    }

    public void removeAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener) {
        m_EventManager.removeAlignedSubtitleChangeListener(listener);
    }
}
