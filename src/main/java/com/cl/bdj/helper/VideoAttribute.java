package com.cl.bdj.helper;

import java.awt.Dimension;

/**
 * The attributes of the video presented, as the player gives them (BDJMediaControlHelper
 * pGetVideoAttribute / pSetVideoAttribute, the media stand-in uses the same layout):
 * float[4] = [0,1] video resolution w,h (pixels); [2,3] frame aspect ratio x,y (e.g. 16,9).
 */
public class VideoAttribute {
    private static final int SIZE = 4;

    private Dimension m_resolution = new Dimension(1920, 1080);
    private Dimension m_aspectRatio = new Dimension(16, 9);

    public Dimension getVideoResolution() {
        return new Dimension(m_resolution);
    }

    public Dimension getVideoAspectRatio() {
        return new Dimension(m_aspectRatio);
    }

    public float[] serialize() {
        return new float[] { m_resolution.width, m_resolution.height, m_aspectRatio.width, m_aspectRatio.height };
    }

    /** false for a missing or short array, or an empty resolution. */
    public boolean deserialize(float[] f) {
        if (f == null || f.length < SIZE || f[0] <= 0 || f[1] <= 0) {
            return false;
        }
        m_resolution = new Dimension((int) f[0], (int) f[1]);
        m_aspectRatio = new Dimension((int) f[2], (int) f[3]);
        return true;
    }
}
