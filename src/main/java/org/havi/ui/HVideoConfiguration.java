package org.havi.ui;

import java.awt.Dimension;

/** A configuration of the video device. */
public abstract class HVideoConfiguration extends HScreenConfiguration {
    protected HVideoConfiguration(Dimension resolution, Dimension pixelAspectRatio, HScreenRectangle area) {
        super(resolution, pixelAspectRatio, area);
    }

    /** Returns a new template that this configuration meets. */
    public abstract HVideoConfigTemplate getConfigTemplate();
}
