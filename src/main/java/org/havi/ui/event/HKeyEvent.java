package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.KeyEvent;

/** Key event as HAVi components receive it. */
public class HKeyEvent extends KeyEvent {
    private static final long serialVersionUID = 1L;

    public HKeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
