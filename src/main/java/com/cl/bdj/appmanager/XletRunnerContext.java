package com.cl.bdj.appmanager;

import com.cl.bdj.jar.JarPath;

/** What the Xlet runner of an application works on. */
class XletRunnerContext {

    /** The state the application is going to (or is in, when no command runs). */
    volatile int transitionState = 2;
    JarPath[] classRoot;
    String className;
    MainXletContext xletContext;

    void release() {
        classRoot = null;
        className = null;
        xletContext = null;
    }
}
