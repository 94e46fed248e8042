package org.dvb.application;

import java.io.Serializable;

public class AppID implements Serializable {

    private final int m_oid;
    private final int m_aid;

    public AppID(int oid, int aid) {
        m_oid = oid;
        m_aid = aid;
    }

    public int getOID() {
        return m_oid;
    }

    public int getAID() {
        return m_aid;
    }

    public boolean equals(Object o) {
        return o instanceof AppID && ((AppID) o).m_oid == m_oid && ((AppID) o).m_aid == m_aid;
    }

    public int hashCode() {
        return m_oid * 31 + m_aid;
    }

    public String toString() {
        return Integer.toHexString(m_oid) + "." + Integer.toHexString(m_aid);
    }
}
