package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJCommand;
import com.cl.bdj.event.BDJCommandRunner;
import com.cl.bdj.util.BDJTrace;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppProxy;

/**
 * Runs the lifecycle of one Xlet on the application's XletRunnerThread (in its BDJThreadGroup,
 * so that Xlet code runs in its context). Each command is handed over by the proxy from the
 * global context and runs here later; its result goes to the BDJAppNotifyInfo given, if any.
 * States: 0 STARTED, 1 DESTROYED, 2 NOT_LOADED, 3 PAUSED, 5 LOADED.
 */
class BDJAppRunner extends BDJCommandRunner {

    private static final int LOAD = 0, INIT = 1, START = 2, PAUSE = 3, RESUME = 4, DESTROY = 5;
    /** How long a command waits for the previous one to end before it is given up. */
    private static final int SEND_TIMEOUT_MS = 5000;
    private static final int FORCED_SEND_TIMEOUT_MS = 1000;

    private XletRunnerContext m_context;
    private URLClassLoader m_classLoader;
    private Class<?> m_xletClass;
    private Xlet m_xlet;

    BDJAppRunner(XletRunnerContext context) {
        super(context.className, "XletRunner");
        m_context = context;
    }

    boolean loadXlet(int fromState, BDJAppNotifyInfo info) {
        return send(LOAD, fromState, false, info);
    }

    boolean initXlet(int fromState, BDJAppNotifyInfo info) {
        return send(INIT, fromState, false, info);
    }

    boolean startXlet(int fromState, BDJAppNotifyInfo info) {
        return send(START, fromState, false, info);
    }

    boolean pauseXlet(int fromState, BDJAppNotifyInfo info) {
        return send(PAUSE, fromState, false, info);
    }

    boolean resumeXlet(int fromState, BDJAppNotifyInfo info) {
        return send(RESUME, fromState, false, info);
    }

    boolean destroyXlet(boolean unconditional, int fromState, BDJAppNotifyInfo info) {
        return send(DESTROY, fromState, unconditional, info);
    }

    /** The Xlet's class loader over its class path, the platform's classes as parent. */
    synchronized ClassLoader getClassLoader() {
        if (m_classLoader == null && m_context != null) {
            URL[] urls = new URL[m_context.classRoot.length];
            for (int i = 0; i < urls.length; i++) {
                try {
                    urls[i] = m_context.classRoot[i].getCompleteURL();
                } catch (MalformedURLException e) {
                    BDJTrace.error("bad class path " + m_context.classRoot[i].getCompletePath() + ": " + e);
                }
            }
            m_classLoader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        }
        return m_classLoader;
    }

    /** Ends the runner and drops the Xlet. */
    void release() {
        requestExit();
        URLClassLoader loader;
        synchronized (this) {
            loader = m_classLoader;
            m_classLoader = null;
            m_xlet = null;
            m_xletClass = null;
            m_context = null;
        }
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                BDJTrace.error("closing the class loader: " + e);
            }
        }
    }

    private boolean send(int type, int fromState, boolean unconditional, BDJAppNotifyInfo info) {
        boolean sent = sendCommand(new XletCommand(type, fromState, unconditional, info),
                unconditional ? FORCED_SEND_TIMEOUT_MS : SEND_TIMEOUT_MS);
        if (!sent) {
            BDJTrace.error(this + ": lifecycle command " + type + " not taken");
            if (info != null) {
                info.notifyStateTransition(fromState, TARGETS[type], true);
            }
        }
        return sent;
    }

    private static final int[] TARGETS = { 5, AppProxy.PAUSED, AppProxy.STARTED, AppProxy.PAUSED, AppProxy.STARTED,
            AppProxy.DESTROYED };

    private final class XletCommand implements BDJCommand {
        private final int m_type;
        private final int m_from;
        private final boolean m_unconditional;
        private BDJAppNotifyInfo m_info;

        XletCommand(int type, int from, boolean unconditional, BDJAppNotifyInfo info) {
            m_type = type;
            m_from = from;
            m_unconditional = unconditional;
            m_info = info;
        }

        public void execute() {
            XletRunnerContext context = m_context;
            if (context == null) {
                report(m_from, TARGETS[m_type], true);
                return;
            }
            int to = TARGETS[m_type];
            context.transitionState = to;
            int reached = m_from;
            try {
                switch (m_type) {
                case LOAD:
                    load(context);
                    break;
                case INIT:
                    init(context);
                    break;
                case START:
                    if (m_xlet == null) {
                        init(context);
                        reached = AppProxy.PAUSED;
                    }
                    m_xlet.startXlet();
                    break;
                case PAUSE:
                case RESUME:
                    if (m_xlet == null) {
                        throw new IllegalStateException("no Xlet");
                    }
                    if (m_type == PAUSE) {
                        m_xlet.pauseXlet();
                    } else {
                        m_xlet.startXlet();
                    }
                    break;
                default:
                    destroy();
                    break;
                }
                report(m_from, to, false);
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable t) {
                // a refused or failed transition: the Xlet stays where it got to
                BDJTrace.error(BDJAppRunner.this + ": " + context.className + " failed going "
                        + m_from + " -> " + to + ": " + t);
                if (!(t instanceof XletStateChangeException)) {
                    BDJTrace.printStack(t.getStackTrace());
                }
                if (reached != m_from) {
                    // initialised but not started: the Xlet is paused
                    report(m_from, reached, false);
                    context.transitionState = reached;
                    report(reached, to, true);
                } else {
                    context.transitionState = m_type == DESTROY && m_unconditional ? AppProxy.DESTROYED : m_from;
                    report(m_from, to, true);
                }
            }
        }

        public void release() {
            m_info = null;
        }

        /** An unconditional destroy ends the Xlet whatever it throws; a refused one leaves it. */
        private void destroy() throws XletStateChangeException {
            Xlet xlet = m_xlet;
            try {
                if (xlet != null) {
                    xlet.destroyXlet(m_unconditional);
                }
                m_xlet = null;
            } finally {
                if (m_unconditional) {
                    m_xlet = null;
                }
            }
        }

        private void report(int from, int to, boolean failed) {
            if (m_info != null) {
                m_info.notifyStateTransition(from, to, failed);
            }
        }
    }

    private void load(XletRunnerContext context) throws ClassNotFoundException {
        if (m_xletClass == null) {
            ClassLoader loader = getClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            m_xletClass = Class.forName(context.className, true, loader);
        }
    }

    private void init(XletRunnerContext context) throws Exception {
        load(context);
        Xlet xlet = (Xlet) m_xletClass.getDeclaredConstructor().newInstance();
        xlet.initXlet(context.xletContext);
        m_xlet = xlet;
    }
}
