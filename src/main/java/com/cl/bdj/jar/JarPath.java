package com.cl.bdj.jar;

import java.net.MalformedURLException;
import java.net.URL;

/** One class path root of an application: a folder ("/" or "/dir/") inside the JAR NNNNN.jar. */
public class JarPath {

    private final String m_cacheBase;
    private final String m_jarID;
    private final String m_classPath;

    /** cacheBase: the folder of the JARs, ending with '/'; classPath: starts and ends with '/'. */
    public JarPath(String cacheBase, String jarID, String classPath) {
        m_cacheBase = cacheBase;
        m_jarID = jarID;
        m_classPath = classPath;
    }

    public String getJarID() {
        return m_jarID;
    }

    public String getClassPath() {
        return m_classPath;
    }

    public String getJarFilePath() {
        return m_cacheBase + m_jarID + ".jar";
    }

    /** "jar:file:<cache base>NNNNN.jar!<class path>". */
    public String getCompletePath() {
        return "jar:file:" + getJarFilePath() + "!" + m_classPath;
    }

    public URL getCompleteURL() throws MalformedURLException {
        return new URL(getCompletePath());
    }

    public String toString() {
        return getCompletePath();
    }
}
