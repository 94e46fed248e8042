package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/**
 * The player's application database: the BD-J object of the current title (application
 * table, terminal info, app cache info, file access info), asked through the natives.
 * Binding: 0 title- and disc-unbound, 1 disc-bound only, 3 title- and disc-bound.
 * Control code: 1 autostart, 2 present.
 */
public final class AppsDatabaseHelper {

    /** Initial HAVi configurations: graphics {w, h}, and the video/background {w, h} under it. */
    private static final int[][] HAVI_GRAPHICS = { { 1920, 1080 }, { 1280, 720 }, { 720, 480 }, { 720, 576 },
            { 720, 480 }, { 960, 540 } };
    private static final int[][] HAVI_VIDEO = { { 1920, 1080 }, { 1280, 720 }, { 720, 480 }, { 720, 576 },
            { 720, 480 }, { 1920, 1080 } };

    /** The applications of the title: {org id, app id} pairs, in table order. */
    public static int[][] getAppIDList(int titleNumber) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int[][] ids = pGetAppIDList(ctx, titleNumber);
            return ids == null ? new int[0][] : ids;
        }
    }

    /** The folder of the title's JARs (NNNNN.jar), ending with '/'. */
    public static String getAppCacheBase() {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppCacheBase(ctx);
        }
    }

    /** The folder where the application's JARs are extracted, ending with '/'. */
    public static String getAppJarCacheBase(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppJarCacheBase(ctx, oid, aid);
        }
    }

    /** "NNNNN" or "NNNNN/dir": the JAR and the folder in it of the application's classes. */
    public static String getAppBaseDirectory(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppBaseDirectory(ctx, oid, aid);
        }
    }

    /** ';'-separated "/NNNNN/dir" entries, or "". */
    public static String getAppClasspathExt(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String ext = pGetAppClasspathExt(ctx, oid, aid);
            return ext == null ? "" : ext;
        }
    }

    public static String getAppClassname(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppClassname(ctx, oid, aid);
        }
    }

    public static int getAppBinding(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppBinding(ctx, oid, aid);
        }
    }

    public static int getAppControlCode(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetAppControlCode(ctx, oid, aid);
        }
    }

    /** The application's parameters from the table; never null. */
    public static String[] getAppParameters(int oid, int aid) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String[] args = pGetAppParameters(ctx, oid, aid);
            return args == null ? new String[0] : args;
        }
    }

    public static int getInitHAVIConfigId(int titleNumber) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetInitHAVIConfigId(ctx, titleNumber);
        }
    }

    /** {width, height, aspect x, aspect y} of the configuration's graphics plane. */
    public static int[] getInitHAViGraphicsResolution(int configId) {
        return resolution(HAVI_GRAPHICS, configId);
    }

    public static int[] getInitHAViBackgroundResolution(int configId) {
        return resolution(HAVI_VIDEO, configId);
    }

    public static int[] getInitHAViVideoResolution(int configId) {
        return resolution(HAVI_VIDEO, configId);
    }

    /** The default font of the title, 5 digits without extension, or "". */
    public static String getDefaultFontFileName() {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String name = pGetDefaultFontFileName(ctx);
            return name == null ? "" : name;
        }
    }

    /** One row an app cache entry: {type (1 JAR, 2 folder), name under BDMV/JAR, language}. */
    public static String[][] getAppCacheInfo() {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String[][] info = pGetAppCacheInfo(ctx);
            return info == null ? new String[0][] : info;
        }
    }

    /** ';'-separated folders of the disc the title's applications may read, or "". */
    public static String getFileAccessInfo() {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String info = pGetFileAccessInfo(ctx);
            return info == null ? "" : info;
        }
    }

    private static int[] resolution(int[][] table, int configId) {
        int[] size = table[configId >= 1 && configId <= table.length ? configId - 1 : 0];
        return new int[] { size[0], size[1], 16, 9 };
    }

    private static native int[][] pGetAppIDList(long ctx, int titleNumber);

    private static native String pGetAppCacheBase(long ctx);

    private static native String pGetAppJarCacheBase(long ctx, int oid, int aid);

    private static native String pGetAppBaseDirectory(long ctx, int oid, int aid);

    private static native String pGetAppClasspathExt(long ctx, int oid, int aid);

    private static native String pGetAppClassname(long ctx, int oid, int aid);

    private static native int pGetAppBinding(long ctx, int oid, int aid);

    private static native int pGetAppControlCode(long ctx, int oid, int aid);

    private static native String[] pGetAppParameters(long ctx, int oid, int aid);

    private static native int pGetInitHAVIConfigId(long ctx, int titleNumber);

    private static native String pGetDefaultFontFileName(long ctx);

    private static native String[][] pGetAppCacheInfo(long ctx);

    private static native String pGetFileAccessInfo(long ctx);

    private AppsDatabaseHelper() {
    }
}
