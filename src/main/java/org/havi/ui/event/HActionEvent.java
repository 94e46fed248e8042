package org.havi.ui.event;

import java.awt.event.ActionEvent;

import org.havi.ui.HActionInputPreferred;

/** Action event of HAVi components (also sent for HScene shortcut keys). */
public class HActionEvent extends ActionEvent {
    private static final long serialVersionUID = 1L;

    public HActionEvent(HActionInputPreferred source, int id, String command) {
        super(source, id, command);
    }
}
