/*
 * Host stand-in for the natives of com.cl.bdj.helper.BDJPlaneControlHelper: the player's planes
 * (1 graphics, 2 primary video, 3 secondary video, 4 background). It keeps each plane's screen
 * configuration (float[15], layout in com.cl.bdj.helper.ScreenConfiguration), S3D property,
 * activation, AWT video size (int[8]) and video transformation (float[10]), the 3D output mode,
 * the graphics offset and the keep-resolution flag; what is set is read back.
 */
package host;

import java.awt.Dimension;

public final class BDJPlaneControlHelperNatives {

    private static final int PLANES = 5;
    private static final float[][] s_configs = new float[PLANES][];
    private static final int[] s_s3d = new int[PLANES];
    private static final boolean[] s_active = { false, true, true, true, true };
    private static final int[][] s_videoSize = new int[PLANES][];
    private static final float[][] s_transform = new float[PLANES][];
    private static int s_graphicsOffset;
    private static boolean s_3DOutput;
    private static boolean s_keepResolution;

    private BDJPlaneControlHelperNatives() {
    }

    private static boolean valid(int plane) {
        return plane >= 1 && plane < PLANES;
    }

    /** The graphics plane's size (1920x1080 until a configuration is set). */
    static synchronized Dimension graphicsPlaneSize() {
        float[] c = s_configs[1];
        return c == null ? new Dimension(1920, 1080) : new Dimension((int) c[0], (int) c[1]);
    }

    public static synchronized boolean pSetS3DProperty(long ctx, int plane, int property) {
        if (!valid(plane)) return false;
        s_s3d[plane] = property;
        if (s_configs[plane] != null) s_configs[plane][14] = property;
        return true;
    }

    public static synchronized int pGetS3DProperty(long ctx, int plane) {
        return valid(plane) ? s_s3d[plane] : 0;
    }

    public static synchronized boolean pSetGraphicsOffsetValue(long ctx, int offset) {
        s_graphicsOffset = offset;
        return true;
    }

    public static synchronized int pGetGraphicsOffsetValue(long ctx) {
        return s_graphicsOffset;
    }

    public static synchronized boolean pActivatePlane(long ctx, int plane) {
        if (!valid(plane)) return false;
        s_active[plane] = true;
        return true;
    }

    public static synchronized boolean pInactivatePlane(long ctx, int plane) {
        if (!valid(plane)) return false;
        s_active[plane] = false;
        return true;
    }

    private static boolean setConfig(int plane, float[] config) {
        if (config == null) return true;
        if (config.length != 15) return false;
        s_configs[plane] = config.clone();
        s_s3d[plane] = (int) config[14];
        return true;
    }

    /** With syncResolution, the other configured planes take this plane's resolution and aspect. */
    public static synchronized boolean pSetScreenConfiguration(long ctx, int plane, float[] config,
            boolean syncResolution) {
        if (!valid(plane) || config == null || !setConfig(plane, config)) return false;
        if (syncResolution) {
            for (int p = 1; p < PLANES; p++) {
                if (p != plane && s_configs[p] != null) System.arraycopy(config, 0, s_configs[p], 0, 6);
            }
        }
        return true;
    }

    /** Null arrays leave their plane; the secondary video follows the primary. */
    public static synchronized boolean pSetAllScreenConfiguration(long ctx, float[] graphics, float[] video,
            float[] background) {
        if ((graphics != null && graphics.length != 15) || (video != null && video.length != 15)
                || (background != null && background.length != 15)) {
            return false;
        }
        setConfig(1, graphics);
        setConfig(2, video);
        setConfig(3, video);
        setConfig(4, background);
        return true;
    }

    public static synchronized float[] pGetScreenConfiguration(long ctx, int plane) {
        return valid(plane) && s_configs[plane] != null ? s_configs[plane].clone() : null;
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

    public static synchronized boolean pSetVideoProperty(long ctx, int property) {
        return pSetS3DProperty(ctx, 2, property);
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

    public static synchronized boolean pGetScreenKeepResolution(long ctx) {
        return s_keepResolution;
    }

    public static synchronized void pSetScreenKeepResolution(long ctx, boolean keep) {
        s_keepResolution = keep;
    }
}
