package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;

/** Where the Xlet runner reports the result of one lifecycle command: the application's proxy. */
class BDJAppNotifyInfo {

    private final BDJAppProxy m_proxy;

    BDJAppNotifyInfo(BDJAppProxy proxy) {
        m_proxy = proxy;
    }

    /** Reports the transition; an application destroyed is then released from the global context. */
    void notifyStateTransition(int fromState, int toState, boolean hasFailed) {
        m_proxy.stateTransition(fromState, toState, hasFailed);
        if (toState == 1 && !hasFailed) {
            BDJEventQueue.postSystemEvent(new BDJSystemEventObject() {
                public void callEvent() {
                    if (m_proxy.getState() == 1) {
                        m_proxy.release();
                    }
                }

                public void release() {
                }
            });
        }
    }
}
