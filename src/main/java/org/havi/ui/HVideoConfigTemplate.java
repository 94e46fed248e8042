package org.havi.ui;

/**
 * Template for video configurations. KEEP_RESOLUTION (BD-J) is given in the object form with a
 * null object: its priority alone says whether the video plane keeps the stream's resolution.
 */
public class HVideoConfigTemplate extends HScreenConfigTemplate {
    public static final int GRAPHICS_MIXING = 10;
    public static final int KEEP_RESOLUTION = 16;

    int kind(int preference) {
        if (preference == GRAPHICS_MIXING || preference == KEEP_RESOLUTION) {
            return OBJECT;
        }
        return super.kind(preference);
    }
}
