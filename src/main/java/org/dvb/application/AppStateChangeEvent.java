package org.dvb.application;

import java.util.EventObject;

/** A state change of an application, or a failed attempt at one. */
public class AppStateChangeEvent extends EventObject {

    private final AppID m_appID;
    private final int m_fromState;
    private final int m_toState;
    private final boolean m_hasFailed;

    public AppStateChangeEvent(AppID appid, int fromstate, int tostate, Object source, boolean hasFailed) {
        super(source);
        m_appID = appid;
        m_fromState = fromstate;
        m_toState = tostate;
        m_hasFailed = hasFailed;
    }

    public AppID getAppID() {
        return m_appID;
    }

    public int getFromState() {
        return m_fromState;
    }

    public int getToState() {
        return m_toState;
    }

    public boolean hasFailed() {
        return m_hasFailed;
    }
}
