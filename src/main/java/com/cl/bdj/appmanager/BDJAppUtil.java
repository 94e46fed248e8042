package com.cl.bdj.appmanager;

import com.cl.bdj.jar.JarPath;
import com.cl.bdj.util.StringUtil;

import java.util.ArrayList;

final class BDJAppUtil {

    /**
     * The class path of an application: its base directory ("NNNNN" or "NNNNN/dir", NNNNN the
     * JAR) then each ';'-separated classpath extension entry ("/NNNNN/dir").
     */
    static JarPath[] getAppClasspath(String appCacheBase, String baseDirectory, String classpathExt) {
        ArrayList<JarPath> paths = new ArrayList<JarPath>();
        add(paths, appCacheBase, baseDirectory);
        String[] entries = StringUtil.split(classpathExt == null ? "" : classpathExt, ';');
        for (int i = 0; i < entries.length; i++) {
            add(paths, appCacheBase, entries[i]);
        }
        return paths.toArray(new JarPath[paths.size()]);
    }

    private static void add(ArrayList<JarPath> paths, String appCacheBase, String entry) {
        String path = StringUtil.makePathPretty(entry.trim());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.length() < 5) {
            return;
        }
        String dir = path.substring(5);
        JarPath jarPath = new JarPath(appCacheBase, path.substring(0, 5), dir.length() <= 1 ? "/" : dir + "/");
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).getCompletePath().equals(jarPath.getCompletePath())) {
                return;
            }
        }
        paths.add(jarPath);
    }

    private BDJAppUtil() {
    }
}
