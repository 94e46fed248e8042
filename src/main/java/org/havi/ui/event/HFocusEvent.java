package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.FocusEvent;

/** Focus event of HAVi components: gained, lost, or a transfer request along a navigation key. */
public class HFocusEvent extends FocusEvent {
    private static final long serialVersionUID = 1L;

    public static final int FOCUS_TRANSFER = 2029;
    public static final int NO_TRANSFER_ID = -1;

    private int m_transferId;

    public HFocusEvent(Component source, int id) {
        this(source, id, NO_TRANSFER_ID);
    }

    public HFocusEvent(Component source, int id, int transfer) {
        super(source, id);
        m_transferId = (id == FOCUS_TRANSFER) ? transfer : NO_TRANSFER_ID;
    }

    /** The key code of the navigation asked for by a FOCUS_TRANSFER event. */
    public int getTransferId() {
        return m_transferId;
    }
}
