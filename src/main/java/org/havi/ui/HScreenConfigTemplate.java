package org.havi.ui;

import java.util.Arrays;

/**
 * Preferences, each with a priority, that a screen configuration should meet. Preferences
 * 1..5 are flags (a priority only); the others carry an object. 17 is BD-J S3D's presentation
 * (an org.blurayx.s3d.ui.S3DProperty).
 */
public abstract class HScreenConfigTemplate {
    public static final int REQUIRED = 1;
    public static final int PREFERRED = 2;
    public static final int DONT_CARE = 3;
    public static final int PREFERRED_NOT = 4;
    public static final int REQUIRED_NOT = 5;

    public static final int ZERO_BACKGROUND_IMPACT = 1;
    public static final int ZERO_GRAPHICS_IMPACT = 2;
    public static final int ZERO_VIDEO_IMPACT = 3;
    public static final int INTERLACED_DISPLAY = 4;
    public static final int FLICKER_FILTERING = 5;
    public static final int VIDEO_GRAPHICS_PIXEL_ALIGNED = 6;
    public static final int PIXEL_ASPECT_RATIO = 7;
    public static final int PIXEL_RESOLUTION = 8;
    public static final int SCREEN_RECTANGLE = 9;

    static final int LAST_PREFERENCE = 17;
    static final int NONE = 0;
    static final int FLAG = 1;
    static final int OBJECT = 2;

    private final int[] m_priorities = new int[LAST_PREFERENCE + 1];
    private final Object[] m_objects = new Object[LAST_PREFERENCE + 1];

    HScreenConfigTemplate() {
        Arrays.fill(m_priorities, DONT_CARE);
    }

    /** The kind of a preference in this template: NONE (not supported), FLAG or OBJECT. */
    int kind(int preference) {
        if (preference >= ZERO_BACKGROUND_IMPACT && preference <= FLICKER_FILTERING) {
            return FLAG;
        }
        if ((preference >= VIDEO_GRAPHICS_PIXEL_ALIGNED && preference <= SCREEN_RECTANGLE)
                || preference == LAST_PREFERENCE) {
            return OBJECT;
        }
        return NONE;
    }

    public void setPreference(int preference, Object object, int priority) {
        if (priority < REQUIRED || priority > REQUIRED_NOT) {
            throw new IllegalArgumentException("priority " + priority);
        }
        if (kind(preference) != OBJECT) {
            throw new IllegalArgumentException("not an object preference: " + preference);
        }
        m_priorities[preference] = priority;
        m_objects[preference] = object;
    }

    public int getPreferencePriority(int preference) {
        if (kind(preference) == NONE) {
            throw new IllegalArgumentException("preference " + preference);
        }
        return m_priorities[preference];
    }

    public Object getPreferenceObject(int preference) {
        if (kind(preference) != OBJECT) {
            throw new IllegalArgumentException("not an object preference: " + preference);
        }
        return m_objects[preference];
    }
}
