package com.cl.bdj.helper;

import java.awt.Dimension;

import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HScreenRectangle;

/**
 * A plane's configuration as the player takes it: float[15] =
 * [0,1] pixel resolution w,h; [2,3] pixel aspect ratio; [4,5] frame aspect ratio;
 * [6..9] screen area x,y,w,h (normalised); [10..13] unused (0);
 * [14] S3D property (BDJPlaneControlHelper.S3D_*: 0 TWOD_OUTPUT, 1 ONE_PLANE, 2 TWO_PLANES).
 */
public class ScreenConfiguration {
    private Dimension m_pixelResolution = new Dimension(1920, 1080);
    private Dimension m_pixelAspectRatio = new Dimension(1, 1);
    private Dimension m_frameAspectRatio = new Dimension(16, 9);
    private HScreenRectangle m_screenArea = new HScreenRectangle(0.0f, 0.0f, 1.0f, 1.0f);
    private S3DProperty m_s3d = S3DProperty.TWOD_OUTPUT;

    public void setPixelResolution(Dimension d) {
        m_pixelResolution = d;
    }

    public void setPixelAspectRatio(Dimension d) {
        m_pixelAspectRatio = d;
    }

    public void setFrameAspectRatio(Dimension d) {
        m_frameAspectRatio = d;
    }

    public void setScreenArea(HScreenRectangle r) {
        m_screenArea = r;
    }

    public void setS3DProperty(S3DProperty p) {
        m_s3d = p;
    }

    public float[] serialize() {
        float[] f = new float[BDJPlaneControlHelper.m_nScreenConfigurationTrunksize];
        f[0] = m_pixelResolution.width;
        f[1] = m_pixelResolution.height;
        f[2] = m_pixelAspectRatio.width;
        f[3] = m_pixelAspectRatio.height;
        f[4] = m_frameAspectRatio.width;
        f[5] = m_frameAspectRatio.height;
        f[6] = m_screenArea.x;
        f[7] = m_screenArea.y;
        f[8] = m_screenArea.width;
        f[9] = m_screenArea.height;
        f[14] = m_s3d == S3DProperty.ONE_PLANE ? BDJPlaneControlHelper.S3D_PROPERTY_ONE_PLANE
                : m_s3d == S3DProperty.TWO_PLANES ? BDJPlaneControlHelper.S3D_PROPERTY_TWO_PLANES
                        : BDJPlaneControlHelper.S3D_PROPERTY_TWOD_OUTPUT;
        return f;
    }

    /** false for a missing or short array. */
    public boolean deserialize(float[] f) {
        if (f == null || f.length < BDJPlaneControlHelper.m_nScreenConfigurationTrunksize) {
            return false;
        }
        m_pixelResolution = new Dimension((int) f[0], (int) f[1]);
        m_pixelAspectRatio = new Dimension((int) f[2], (int) f[3]);
        m_frameAspectRatio = new Dimension((int) f[4], (int) f[5]);
        m_screenArea = new HScreenRectangle(f[6], f[7], f[8], f[9]);
        int s3d = (int) f[14];
        m_s3d = s3d == BDJPlaneControlHelper.S3D_PROPERTY_ONE_PLANE ? S3DProperty.ONE_PLANE
                : s3d == BDJPlaneControlHelper.S3D_PROPERTY_TWO_PLANES ? S3DProperty.TWO_PLANES
                        : S3DProperty.TWOD_OUTPUT;
        return true;
    }
}
