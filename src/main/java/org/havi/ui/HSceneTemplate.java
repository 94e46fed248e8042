package org.havi.ui;

/** Properties of an HScene (configuration, location, size), each with a priority. */
public class HSceneTemplate {
    public static final int REQUIRED = 0x01;
    public static final int PREFERRED = 0x02;
    public static final int UNNECESSARY = 0x03;

    public static final int GRAPHICS_CONFIGURATION = 0x00;
    public static final int SCENE_PIXEL_LOCATION = 0x01;
    public static final int SCENE_PIXEL_DIMENSION = 0x02;
    public static final int SCENE_SCREEN_LOCATION = 0x04;
    public static final int SCENE_SCREEN_DIMENSION = 0x08;

    private static final int SLOTS = SCENE_SCREEN_DIMENSION + 1;

    private final Object[] m_objects = new Object[SLOTS];
    private final int[] m_priorities = new int[SLOTS];

    public HSceneTemplate() {
        java.util.Arrays.fill(m_priorities, UNNECESSARY);
    }

    public void setPreference(int preference, Object object, int priority) {
        check(preference);
        if (priority < REQUIRED || priority > UNNECESSARY) {
            throw new IllegalArgumentException("priority " + priority);
        }
        m_objects[preference] = object;
        m_priorities[preference] = priority;
    }

    private static void check(int preference) {
        if (preference != GRAPHICS_CONFIGURATION && preference != SCENE_PIXEL_LOCATION
                && preference != SCENE_PIXEL_DIMENSION && preference != SCENE_SCREEN_LOCATION
                && preference != SCENE_SCREEN_DIMENSION) {
            throw new IllegalArgumentException("preference " + preference);
        }
    }
}
