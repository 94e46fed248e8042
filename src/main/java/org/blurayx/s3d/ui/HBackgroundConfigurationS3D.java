package org.blurayx.s3d.ui;

import java.awt.Dimension;

import org.havi.ui.HScreenRectangle;
import org.havi.ui.HStillImageBackgroundConfiguration;

/** A still-image background configuration of a player with stereoscopic output. */
public abstract class HBackgroundConfigurationS3D extends HStillImageBackgroundConfiguration {
    protected HBackgroundConfigurationS3D(Dimension resolution, Dimension pixelAspectRatio, HScreenRectangle area) {
        super(resolution, pixelAspectRatio, area);
    }
}
