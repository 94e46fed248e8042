package com.cl.bdj.ui;

import java.awt.Dimension;

import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;

/** A video plane configuration of the player; it may keep the stream's resolution. */
public class BDJHVideoConfiguration extends HVideoConfiguration {
    private final S3DProperty m_s3d;
    private final boolean m_keepResolution;

    BDJHVideoConfiguration(Dimension resolution, Dimension pixelAspectRatio, S3DProperty s3d, boolean keep) {
        super(resolution, pixelAspectRatio, BDJHConfigurations.fullArea());
        m_s3d = s3d;
        m_keepResolution = keep;
    }

    public S3DProperty getS3DProperty() {
        return m_s3d;
    }

    public boolean getKeepResolution() {
        return m_keepResolution;
    }

    public HVideoConfigTemplate getConfigTemplate() {
        HVideoConfigTemplate t = new HVideoConfigTemplate();
        BDJHConfigurations.describe(t, this, m_s3d);
        t.setPreference(HVideoConfigTemplate.KEEP_RESOLUTION, null,
                m_keepResolution ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
        return t;
    }

    public String toString() {
        return super.toString() + "[" + m_s3d + (m_keepResolution ? ", keep resolution]" : "]");
    }
}
