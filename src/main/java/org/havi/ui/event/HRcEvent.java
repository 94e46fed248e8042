package org.havi.ui.event;

import java.awt.Component;

/** Remote-control key event: the key codes of the remote beyond java.awt.event.KeyEvent's. */
public class HRcEvent extends HKeyEvent {
    private static final long serialVersionUID = 1L;

    public static final int VK_COLORED_KEY_0 = 403;
    public static final int VK_COLORED_KEY_1 = 404;
    public static final int VK_COLORED_KEY_2 = 405;
    public static final int VK_COLORED_KEY_3 = 406;
    public static final int VK_REWIND = 412;
    public static final int VK_STOP = 413;
    public static final int VK_PLAY = 415;
    public static final int VK_FAST_FWD = 417;
    public static final int VK_TRACK_PREV = 424;
    public static final int VK_TRACK_NEXT = 425;

    public HRcEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
