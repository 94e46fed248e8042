package org.havi.ui.event;

/** A set of key codes (an HScene's key group). */
public class HEventGroup {
    private int[] m_keys = new int[0];

    public void addKey(int keycode) {
        for (int i = 0; i < m_keys.length; i++) {
            if (m_keys[i] == keycode) {
                return;
            }
        }
        int[] keys = new int[m_keys.length + 1];
        System.arraycopy(m_keys, 0, keys, 0, m_keys.length);
        keys[m_keys.length] = keycode;
        m_keys = keys;
    }
}
