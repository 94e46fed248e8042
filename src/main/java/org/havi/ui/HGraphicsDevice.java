package org.havi.ui;

/** The graphics plane. */
public abstract class HGraphicsDevice extends HScreenDevice {
    public abstract HGraphicsConfiguration getDefaultConfiguration();

    public abstract HGraphicsConfiguration getCurrentConfiguration();

    /** The configuration that best meets the template, or null if none meets its requirements. */
    public abstract HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate hgct);

    public abstract boolean setGraphicsConfiguration(HGraphicsConfiguration hgc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException;
}
