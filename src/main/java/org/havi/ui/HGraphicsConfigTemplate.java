package org.havi.ui;

/** Template for graphics configurations. */
public class HGraphicsConfigTemplate extends HScreenConfigTemplate {
    public static final int VIDEO_MIXING = 10;
    public static final int MATTE_SUPPORT = 11;
    public static final int IMAGE_SCALING_SUPPORT = 12;

    int kind(int preference) {
        if (preference == VIDEO_MIXING) {
            return OBJECT;
        }
        if (preference == MATTE_SUPPORT || preference == IMAGE_SCALING_SUPPORT) {
            return FLAG;
        }
        return super.kind(preference);
    }
}
