package com.cl.bdj.util;

import java.io.File;

public final class FileUtil {

    /** True when child is parent or lies below it (absolute paths compared segment by segment). */
    public static boolean isSubFileorDirectory(File parent, File child) {
        String p = StringUtil.makePathPretty(parent.getAbsolutePath());
        String c = StringUtil.makePathPretty(child.getAbsolutePath());
        if (c.equals(p)) {
            return true;
        }
        return c.startsWith(p.endsWith("/") ? p : p + "/");
    }

    private FileUtil() {
    }
}
