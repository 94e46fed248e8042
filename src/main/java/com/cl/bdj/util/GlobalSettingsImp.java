package com.cl.bdj.util;

import java.io.File;

/** Settings of the BD-J runtime itself. */
public class GlobalSettingsImp {

    /** The root folder of the Java runtime the platform runs on, ending with a separator. */
    public String getJavaRootPath() {
        String home = System.getProperty("java.home");
        return home.endsWith(File.separator) ? home : home + File.separator;
    }
}
