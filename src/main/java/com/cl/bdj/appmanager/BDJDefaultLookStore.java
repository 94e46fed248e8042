package com.cl.bdj.appmanager;

import org.havi.ui.HListGroupLook;
import org.havi.ui.HSinglelineEntryLook;

/** The default HAVi looks of one Xlet, made when first asked for. */
public class BDJDefaultLookStore {

    private HListGroupLook m_listGroupLook;
    private HSinglelineEntryLook m_singlelineEntryLook;

    public synchronized HListGroupLook getHListGroupDefaultLook() {
        if (m_listGroupLook == null) {
            m_listGroupLook = new HListGroupLook();
        }
        return m_listGroupLook;
    }

    public synchronized void setHListGroupDefaultLook(HListGroupLook look) {
        m_listGroupLook = look;
    }

    public synchronized HSinglelineEntryLook getHSinglelineEntryDefaultLook() {
        if (m_singlelineEntryLook == null) {
            m_singlelineEntryLook = new HSinglelineEntryLook();
        }
        return m_singlelineEntryLook;
    }

    public synchronized void setHSinglelineEntryDefaultLook(HSinglelineEntryLook look) {
        m_singlelineEntryLook = look;
    }

    public synchronized void releaseDefaultLooks() {
        m_listGroupLook = null;
        m_singlelineEntryLook = null;
    }
}
