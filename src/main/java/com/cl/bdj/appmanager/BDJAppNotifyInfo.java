package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;

import org.dvb.application.AppProxy;

/** Where the Xlet runner reports the result of one lifecycle command: the application's proxy. */
class BDJAppNotifyInfo {

    private final BDJAppProxy m_proxy;

    BDJAppNotifyInfo(BDJAppProxy proxy) {
        m_proxy = proxy;
    }

    /**
     * Reports the transition. An application destroyed, or that failed to load or initialise, is
     * then released from the global context, so that it is NOT_LOADED with nothing held.
     */
    void notifyStateTransition(int fromState, int toState, boolean hasFailed) {
        m_proxy.stateTransition(fromState, toState, hasFailed);
        final int released = hasFailed ? AppProxy.NOT_LOADED : AppProxy.DESTROYED;
        if (hasFailed ? fromState == AppProxy.NOT_LOADED : toState == AppProxy.DESTROYED) {
            BDJEventQueue.postSystemEvent(() -> {
                if (m_proxy.getState() == released) {
                    m_proxy.release();
                }
            });
        }
    }
}
