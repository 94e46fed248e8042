package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

/** Clipping (in source video pixels), scaling and position (normalised screen coordinates) of a video. */
public class VideoTransformation {

    private final Rectangle m_clip;
    private final float m_hScale;
    private final float m_vScale;
    private final HScreenPoint m_position;

    public VideoTransformation() {
        this(null, 1.0f, 1.0f, new HScreenPoint(0.0f, 0.0f));
    }

    public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor,
            HScreenPoint location) {
        m_clip = clipRect == null ? null : new Rectangle(clipRect);
        m_hScale = horizontalScalingFactor;
        m_vScale = verticalScalingFactor;
        m_position = location;
    }

    public Rectangle getClipRegion() {
        return m_clip == null ? null : new Rectangle(m_clip);
    }

    public float[] getScalingFactors() {
        return new float[] { m_hScale, m_vScale };
    }

    public HScreenPoint getVideoPosition() {
        return m_position == null ? null : new HScreenPoint(m_position.x, m_position.y);
    }

    public String toString() {
        return "VideoTransformation[clip=" + m_clip + ", scale=" + m_hScale + "x" + m_vScale + ", position="
                + (m_position == null ? "null" : m_position.x + "," + m_position.y) + "]";
    }
}
