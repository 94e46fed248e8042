package sun.util;

import com.cl.bdj.appmanager.MainXletContext;

import java.io.File;

/**
 * Maps an application's file paths to the platform's: a relative path is relative to the
 * application's JAR root (its current directory on the player), not the JVM's. A path made
 * absolute against the JVM's directory is taken back as relative.
 */
public final class BDJPlugin {
    private static final BDJPlugin s_instance = new BDJPlugin();

    private BDJPlugin() {
    }

    public static BDJPlugin getInstance() {
        return s_instance;
    }

    /** The platform path of the file, or null when the path stays as it is. */
    public String remapPath(File file, String path) {
        String relative = path;
        if (file.isAbsolute()) {
            String cwd = new File("").getAbsolutePath() + File.separator;
            if (!path.startsWith(cwd)) {
                return null;
            }
            relative = path.substring(cwd.length());
        }
        MainXletContext context = MainXletContext.getCurrentContext();
        String root = context == null ? null : context.getAppJarRoot();
        if (root == null) {
            return null;
        }
        File mapped = new File(root, relative);
        return mapped.exists() ? mapped.getPath() : null;
    }
}
