package com.cl.bdj.appmanager;

import com.cl.bdj.util.BDJTrace;

/** The thread group of one Xlet: every thread in it runs in that Xlet's context. */
public class BDJThreadGroup extends ThreadGroup {

    private MainXletContext m_context;
    private final int m_contextHashcode;

    public BDJThreadGroup(ThreadGroup parent, String name, MainXletContext context) {
        super(parent, name);
        m_context = context;
        m_contextHashcode = context.hashCode();
    }

    public MainXletContext getXletContext() {
        return m_context;
    }

    /** The hash code of the context, still known after dispose(). */
    public int getXletContextHashcode() {
        return m_contextHashcode;
    }

    /** Forgets the context and destroys the group when no thread is left in it. */
    public void dispose() {
        m_context = null;
        try {
            if (!isDestroyed() && activeCount() == 0) {
                destroy();
            }
        } catch (IllegalThreadStateException e) {
            // threads or subgroups still there: the group stays
        }
    }

    public void uncaughtException(Thread thread, Throwable e) {
        if (e instanceof ThreadDeath) {
            return;
        }
        BDJTrace.error("uncaught exception in " + thread + " of " + getName() + ": " + e);
        BDJTrace.printStack(e.getStackTrace());
    }
}
