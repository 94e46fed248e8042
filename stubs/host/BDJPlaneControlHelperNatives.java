/*
 * Host stand-in for the natives of com.cl.bdj.helper.BDJPlaneControlHelper that the platform reaches:
 * the player's planes (1 graphics, 2 primary video, 3 secondary video, 4 background). It keeps the
 * graphics plane's screen configuration (float[15], layout in com.cl.bdj.helper.ScreenConfiguration:
 * the renderer composes at its size), each plane's AWT video size (int[8]) and video transformation
 * (float[10]) and the 3D output mode; what is set is read back. Plane inactivation and the graphics
 * offset are accepted (nothing shows them).
 */
package host;

import java.awt.Dimension;

public final class BDJPlaneControlHelperNatives {

    private static final int PLANES = 5;
    private static float[] s_graphics;
    private static final int[][] s_videoSize = new int[PLANES][];
    private static final float[][] s_transform = new float[PLANES][];
    private static boolean s_3DOutput;

    private BDJPlaneControlHelperNatives() {
    }

    private static boolean valid(int plane) {
        return plane >= 1 && plane < PLANES;
    }

    /** The graphics plane's size (1920x1080 until a configuration is set). */
    static synchronized Dimension graphicsPlaneSize() {
        float[] c = s_graphics;
        return c == null ? new Dimension(1920, 1080) : new Dimension((int) c[0], (int) c[1]);
    }

    public static boolean pSetGraphicsOffsetValue(long ctx, int offset) {
        return true;
    }

    public static boolean pInactivatePlane(long ctx, int plane) {
        return valid(plane);
    }

    /** Null arrays leave their plane. */
    public static synchronized boolean pSetAllScreenConfiguration(long ctx, float[] graphics, float[] video,
            float[] background) {
        if ((graphics != null && graphics.length != 15) || (video != null && video.length != 15)
                || (background != null && background.length != 15)) {
            return false;
        }
        if (graphics != null) {
            s_graphics = graphics.clone();
        }
        return true;
    }

    public static synchronized int[] pGetAWTVideoSize(long ctx, int plane) {
        return valid(plane) && s_videoSize[plane] != null ? s_videoSize[plane].clone() : null;
    }

    public static synchronized boolean pSetAWTVideoSize(long ctx, int plane, int[] size) {
        if (!valid(plane) || size == null || size.length != 8) return false;
        s_videoSize[plane] = size.clone();
        return true;
    }

    public static synchronized boolean pIs3DOutputMode(long ctx) {
        return s_3DOutput;
    }

    public static synchronized boolean pSet3DOutputMode(long ctx, boolean on) {
        s_3DOutput = on;
        return true;
    }

    public static synchronized float[] pGetVideoTransformation(long ctx, int plane) {
        return valid(plane) && s_transform[plane] != null ? s_transform[plane].clone() : null;
    }

    public static synchronized boolean pSetVideoTransformation(long ctx, int plane, float[] transformation) {
        if (!valid(plane) || transformation == null || transformation.length != 10) return false;
        s_transform[plane] = transformation.clone();
        return true;
    }

    public static synchronized boolean pResetVideoTransformation(long ctx, int plane) {
        if (!valid(plane)) return false;
        s_transform[plane] = null;
        return true;
    }
}
