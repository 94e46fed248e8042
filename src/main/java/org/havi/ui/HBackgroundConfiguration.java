package org.havi.ui;

import java.awt.Dimension;

/** A configuration of the background device. */
public abstract class HBackgroundConfiguration extends HScreenConfiguration {
    protected HBackgroundConfiguration(Dimension resolution, Dimension pixelAspectRatio, HScreenRectangle area) {
        super(resolution, pixelAspectRatio, area);
    }

    /** Returns a new template that this configuration meets. */
    public abstract HBackgroundConfigTemplate getConfigTemplate();
}
