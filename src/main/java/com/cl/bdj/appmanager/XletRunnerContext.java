package com.cl.bdj.appmanager;

import com.cl.bdj.jar.JarPath;

import org.dvb.application.AppProxy;

/** What the Xlet runner of an application works on. */
class XletRunnerContext {

    /** The state the application is going to (or is in, when no command runs). */
    volatile int transitionState = AppProxy.NOT_LOADED;
    JarPath[] classRoot;
    String className;
    MainXletContext xletContext;

    void release() {
        classRoot = null;
        className = null;
        xletContext = null;
    }
}
