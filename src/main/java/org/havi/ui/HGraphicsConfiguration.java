package org.havi.ui;

import java.awt.Dimension;

/** A configuration of the graphics device. */
public abstract class HGraphicsConfiguration extends HScreenConfiguration {
    protected HGraphicsConfiguration(Dimension resolution, Dimension pixelAspectRatio, HScreenRectangle area) {
        super(resolution, pixelAspectRatio, area);
    }

    /** Returns a new template that this configuration meets. */
    public abstract HGraphicsConfigTemplate getConfigTemplate();
}
