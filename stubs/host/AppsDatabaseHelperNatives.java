/*
 * Host stand-in for the natives of com.cl.bdj.helper.AppsDatabaseHelper: the BD-J object of a
 * title (its application table, default font, file access info) as disc.txt gives it (the title
 * and app records), the JAR folder BDMV/JAR/ of the disc, and the folders where the platform
 * extracts each application's JARs (under a temporary folder of this process).
 */
package host;

import com.cl.bdj.jar.JarAuthenication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AppsDatabaseHelperNatives {

    private static File s_extractRoot;

    private AppsDatabaseHelperNatives() {
    }

    public static int[][] pGetAppIDList(long ctx, int titleNumber) {
        List<Disc.Rec> apps = apps(Disc.title(titleNumber));
        int[][] ids = new int[apps.size()][];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new int[] { apps.get(i).getInt("org", 0), apps.get(i).getInt("id", 0) };
        }
        return ids;
    }

    public static String pGetAppCacheBase(long ctx) {
        return Disc.folder().getPath() + "/BDMV/JAR/";
    }

    public static synchronized String pGetAppJarCacheBase(long ctx, int oid, int aid) {
        if (s_extractRoot == null) {
            try {
                s_extractRoot = Files.createTempDirectory("bdj-jarcache").toRealPath().toFile();
            } catch (IOException e) {
                s_extractRoot = new File(System.getProperty("java.io.tmpdir"), "bdj-jarcache");
            }
            final String root = s_extractRoot.getPath();
            Runtime.getRuntime().addShutdownHook(new Thread("bdj-jarcache cleanup") {
                public void run() {
                    JarAuthenication.deleteExtracted(root, 0);
                }
            });
        }
        return s_extractRoot.getPath() + "/" + Integer.toHexString(oid) + "/" + Integer.toHexString(aid) + "/";
    }

    public static String pGetAppBaseDirectory(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        return app == null ? null : app.get("base", app.get("jar", "00000"));
    }

    public static String pGetAppClasspathExt(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        return app == null ? "" : app.get("classpath", "");
    }

    public static String pGetAppClassname(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        return app == null ? null : app.get("class", null);
    }

    /** 0 title- and disc-unbound, 1 disc-bound, 3 title-bound (the default). */
    public static int pGetAppBinding(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        String binding = app == null ? "title" : app.get("binding", "title");
        return binding.equals("unbound") ? 0 : binding.equals("disc") ? 1 : 3;
    }

    /** 1 autostart (the default), 2 present. */
    public static int pGetAppControlCode(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        return app != null && app.get("control", "autostart").equals("present") ? 2 : 1;
    }

    public static String[] pGetAppParameters(long ctx, int oid, int aid) {
        Disc.Rec app = app(oid, aid);
        String args = app == null ? null : app.get("args", null);
        return args == null || args.isEmpty() ? new String[0] : args.split(",");
    }

    public static int pGetInitHAVIConfigId(long ctx, int titleNumber) {
        Disc.Rec title = Disc.title(titleNumber);
        return title == null ? 1 : title.getInt("havi", 1);
    }

    public static String pGetDefaultFontFileName(long ctx) {
        Disc.Rec title = Disc.title(Disc.currentTitle);
        return title == null ? null : title.get("font", null);
    }

    /** One row a JAR of the title's applications: {"1", NNNNN, ""}. */
    public static String[][] pGetAppCacheInfo(long ctx) {
        Set<String> jars = new LinkedHashSet<String>();
        for (Disc.Rec app : apps(Disc.title(Disc.currentTitle))) {
            jars.add(app.get("jar", "00000"));
            for (String entry : app.get("classpath", "").split(";")) {
                String path = entry.replaceAll("^/+", "");
                if (path.length() >= 5) jars.add(path.substring(0, 5));
            }
        }
        String[][] rows = new String[jars.size()][];
        int i = 0;
        for (String jar : jars) rows[i++] = new String[] { "1", jar, "" };
        return rows;
    }

    public static String pGetFileAccessInfo(long ctx) {
        Disc.Rec title = Disc.title(Disc.currentTitle);
        return title == null ? "" : title.get("fileaccess", "");
    }

    private static List<Disc.Rec> apps(Disc.Rec title) {
        if (title == null || title.get("type", "bdj").equals("hdmv")) return new ArrayList<Disc.Rec>();
        return title.children("app");
    }

    /** The app record in the current title, else in any title. */
    private static Disc.Rec app(int oid, int aid) {
        Disc.Rec current = Disc.title(Disc.currentTitle);
        for (Disc.Rec app : apps(current)) {
            if (app.getInt("org", 0) == oid && app.getInt("id", 0) == aid) return app;
        }
        for (Disc.Rec title : Disc.records("title")) {
            for (Disc.Rec app : apps(title)) {
                if (app.getInt("org", 0) == oid && app.getInt("id", 0) == aid) return app;
            }
        }
        return null;
    }
}
