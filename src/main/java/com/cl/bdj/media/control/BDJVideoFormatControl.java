package com.cl.bdj.media.control;

import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import java.awt.Dimension;

import org.dvb.media.AspectRatioChangedEvent;
import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoFormatListener;
import org.dvb.media.VideoTransformation;

/** Format of the playlist's video; a new aspect ratio is told when the player prefetches it. */
public class BDJVideoFormatControl extends BasicControl implements VideoFormatControl, ActiveControl {

    private int m_AspectRatio = ASPECT_RATIO_UNKNOWN;

    public BDJVideoFormatControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public int getAspectRatio() {
        VideoAttribute attribute = m_Player.getVideoAttribute();
        Dimension ratio = null == attribute ? null : attribute.getVideoAspectRatio();
        if (null == ratio) {
            return ASPECT_RATIO_UNKNOWN;
        }
        return 16 * ratio.height == 9 * ratio.width ? ASPECT_RATIO_16_9
                : 4 * ratio.height == 3 * ratio.width ? ASPECT_RATIO_4_3 : ASPECT_RATIO_UNKNOWN;
    }

    public int getActiveFormatDefinition() {
        return AFD_NOT_PRESENT;
    }

    public int getDecoderFormatConversion() {
        return DFC_PROCESSING_NONE;
    }

    /** The video is shown as decoded whatever the conversion. */
    public VideoTransformation getVideoTransformation(int dfc) {
        return new VideoTransformation();
    }

    public int getDisplayAspectRatio() {
        return DAR_16_9;
    }

    public boolean isPlatform() {
        return true;
    }

    public void addVideoFormatListener(VideoFormatListener listener) {
        m_EventManager.addVideoFormatListener(listener);
    }

    public void removeVideoFormatListener(VideoFormatListener listener) {
        m_EventManager.removeVideoFormatListener(listener);
    }

    public void activeControl(int resourceId) {
        int ratio = getAspectRatio();
        if (ratio != m_AspectRatio && ASPECT_RATIO_UNKNOWN != m_AspectRatio) {
            m_EventManager.postVideoFormatEvent(new AspectRatioChangedEvent(m_Player, ratio));
        }
        m_AspectRatio = ratio;
    }
}
