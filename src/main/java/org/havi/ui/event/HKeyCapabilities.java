package org.havi.ui.event;

import java.awt.event.KeyEvent;

/** The keys of the player's input device. */
public class HKeyCapabilities {
    private static final int[] s_keys = {
        KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
        KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,
        KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER
    };

    protected HKeyCapabilities() {
    }

    /** Platform addition: every key code of java.awt.event.KeyEvent the player delivers. */
    public static int[] getSupported() {
        return (int[]) s_keys.clone();
    }
}
