package org.havi.ui;

/** The (primary) video plane. */
public abstract class HVideoDevice extends HScreenDevice {
    public abstract HVideoConfiguration getDefaultConfiguration();

    public abstract HVideoConfiguration getCurrentConfiguration();

    /** The configuration that best meets the template, or null if none meets its requirements. */
    public abstract HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hvct);

    public abstract boolean setVideoConfiguration(HVideoConfiguration hvc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException;
}
