package com.cl.bdj.ui;

import java.awt.Dimension;

import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;

/** A graphics plane configuration of the player. */
public class BDJHGraphicsConfiguration extends HGraphicsConfiguration {
    private final S3DProperty m_s3d;

    BDJHGraphicsConfiguration(Dimension resolution, Dimension pixelAspectRatio, S3DProperty s3d) {
        super(resolution, pixelAspectRatio, BDJHConfigurations.fullArea());
        m_s3d = s3d;
    }

    public S3DProperty getS3DProperty() {
        return m_s3d;
    }

    public HGraphicsConfigTemplate getConfigTemplate() {
        HGraphicsConfigTemplate t = new HGraphicsConfigTemplate();
        BDJHConfigurations.describe(t, this, m_s3d);
        return t;
    }

    public String toString() {
        return super.toString() + "[" + m_s3d + "]";
    }
}
