package org.havi.ui;

import java.awt.Dimension;

/** A background configuration that can show a still image. */
public abstract class HStillImageBackgroundConfiguration extends HBackgroundConfiguration {
    protected HStillImageBackgroundConfiguration(Dimension resolution, Dimension pixelAspectRatio,
            HScreenRectangle area) {
        super(resolution, pixelAspectRatio, area);
    }
}
