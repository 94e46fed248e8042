package org.havi.ui;

import java.awt.Dimension;

/** A configuration of a screen device: pixel resolution, pixel aspect ratio and screen area. */
public abstract class HScreenConfiguration {
    private final Dimension m_resolution;
    private final Dimension m_pixelAspectRatio;
    private final HScreenRectangle m_area;

    HScreenConfiguration(Dimension resolution, Dimension pixelAspectRatio, HScreenRectangle area) {
        m_resolution = resolution;
        m_pixelAspectRatio = pixelAspectRatio;
        m_area = area;
    }

    public Dimension getPixelResolution() {
        return new Dimension(m_resolution);
    }

    public Dimension getPixelAspectRatio() {
        return new Dimension(m_pixelAspectRatio);
    }

    public HScreenRectangle getScreenArea() {
        return new HScreenRectangle(m_area.x, m_area.y, m_area.width, m_area.height);
    }

    public String toString() {
        return getClass().getName() + "[" + m_resolution.width + "x" + m_resolution.height + ", pixel "
                + m_pixelAspectRatio.width + ":" + m_pixelAspectRatio.height + "]";
    }
}
