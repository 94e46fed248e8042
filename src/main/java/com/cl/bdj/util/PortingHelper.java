package com.cl.bdj.util;

/** The VM's thread control, used to suspend, resume and stop an Xlet's threads. */
public final class PortingHelper {

    private static final PortingHelper s_instance = new PortingHelper();

    public static PortingHelper getInstance() {
        return s_instance;
    }

    public void suspendThread(Thread thread) {
        thread.suspend();
    }

    public void resumeThread(Thread thread) {
        thread.resume();
    }

    public void stopThread(Thread thread) {
        thread.stop();
    }

    private PortingHelper() {
    }
}
