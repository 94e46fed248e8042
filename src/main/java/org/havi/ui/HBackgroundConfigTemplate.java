package org.havi.ui;

/** Template for background configurations. */
public class HBackgroundConfigTemplate extends HScreenConfigTemplate {
    public static final int CHANGEABLE_SINGLE_COLOR = 10;
    public static final int STILL_IMAGE = 11;

    int kind(int preference) {
        if (preference == CHANGEABLE_SINGLE_COLOR || preference == STILL_IMAGE) {
            return FLAG;
        }
        return super.kind(preference);
    }
}
