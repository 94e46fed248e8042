package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;

/** The UO mask table of the current play item, its first bit (the most significant) at index 0. */
public class BDJUOMaskTableControl extends BasicControl implements UOMaskTableControl {

    public BDJUOMaskTableControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public void addUOMaskTableEventListener(UOMaskTableListener listener) {
        m_EventManager.addUOMaskTableEventListener(listener);
    }

    public void removeUOMaskTableEventListener(UOMaskTableListener listener) {
        m_EventManager.removeUOMaskTableEventListener(listener);
    }

    public boolean[] getMaskedUOTable() {
        long mask = playList() < 0 ? 0 : m_Player.getMaskedUOTable();
        boolean[] table = new boolean[64];
        for (int i = 0; i < table.length; i++) {
            table[i] = ((mask >>> (63 - i)) & 1) != 0;
        }
        return table;
    }
}
