package org.havi.ui;

/** The background plane. */
public abstract class HBackgroundDevice extends HScreenDevice {
    public abstract HBackgroundConfiguration getDefaultConfiguration();

    public abstract HBackgroundConfiguration getCurrentConfiguration();

    /** The configuration that best meets the template, or null if none meets its requirements. */
    public abstract HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate hbct);

    public abstract boolean setBackgroundConfiguration(HBackgroundConfiguration hbc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException;
}
