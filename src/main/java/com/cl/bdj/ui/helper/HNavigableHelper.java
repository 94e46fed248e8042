package com.cl.bdj.ui.helper;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import org.havi.ui.HEventMulticaster;
import org.havi.ui.HNavigable;
import org.havi.ui.HSound;
import org.havi.ui.HState;
import org.havi.ui.HVisible;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * The HNavigable part of the HAVi widgets: the move of each navigation key, focus sounds,
 * HFocusListeners, and the focus events turned into the widget's new interaction state.
 */
public class HNavigableHelper {
    private final HVisible m_component;
    private final Hashtable m_moves = new Hashtable();
    private HSound m_gainFocusSound;
    private HSound m_loseFocusSound;
    private HFocusListener m_focusListener;

    public HNavigableHelper(HVisible component) {
        m_component = component;
    }

    public void addHFocusListener(HFocusListener l) {
        if (l != null) {
            m_focusListener = HEventMulticaster.add(m_focusListener, l);
        }
    }

    public void removeHFocusListener(HFocusListener l) {
        if (l != null) {
            m_focusListener = HEventMulticaster.remove(m_focusListener, l);
        }
    }

    public HSound getGainFocusSound() {
        return m_gainFocusSound;
    }

    public void setGainFocusSound(HSound sound) {
        m_gainFocusSound = sound;
    }

    public HSound getLoseFocusSound() {
        return m_loseFocusSound;
    }

    public void setLoseFocusSound(HSound sound) {
        m_loseFocusSound = sound;
    }

    public HNavigable getMove(int keyCode) {
        return (HNavigable) m_moves.get(Integer.valueOf(keyCode));
    }

    /** Sets the component the key moves the focus to; null removes the move. */
    public void setMove(int keyCode, HNavigable target) {
        if (target == null) {
            m_moves.remove(Integer.valueOf(keyCode));
        } else {
            m_moves.put(Integer.valueOf(keyCode), target);
        }
    }

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right) {
        setMove(KeyEvent.VK_UP, up);
        setMove(KeyEvent.VK_DOWN, down);
        setMove(KeyEvent.VK_LEFT, left);
        setMove(KeyEvent.VK_RIGHT, right);
    }

    /** The keys that have a move, or null. */
    public int[] getNavigationKeys() {
        synchronized (m_moves) {
            if (m_moves.isEmpty()) {
                return null;
            }
            int[] keys = new int[m_moves.size()];
            int i = 0;
            for (Enumeration e = m_moves.keys(); e.hasMoreElements();) {
                keys[i++] = ((Integer) e.nextElement()).intValue();
            }
            return keys;
        }
    }

    public boolean isSelected() {
        return (m_component.getInteractionState() & HState.FOCUSED_STATE_BIT) != 0;
    }

    /**
     * Plays the focus sound and tells the HFocusListeners of a gained or lost focus, or moves the
     * focus for a FOCUS_TRANSFER; returns the widget's interaction state after the event.
     */
    public int processHFocusEventHelper(HFocusEvent event) {
        int state = m_component.getInteractionState();
        switch (event.getID()) {
        case FocusEvent.FOCUS_GAINED:
            state |= HState.FOCUSED_STATE_BIT;
            play(m_gainFocusSound);
            if (m_focusListener != null) {
                m_focusListener.focusGained(event);
            }
            break;
        case FocusEvent.FOCUS_LOST:
            state &= ~HState.FOCUSED_STATE_BIT;
            play(m_loseFocusSound);
            if (m_focusListener != null) {
                m_focusListener.focusLost(event);
            }
            break;
        case HFocusEvent.FOCUS_TRANSFER:
            HNavigable target = getMove(event.getTransferId());
            if (target instanceof Component) {
                // the target's requestFocus sends this component its FOCUS_LOST first
                ((Component) target).requestFocus();
                state = m_component.getInteractionState();
            }
            break;
        default:
            break;
        }
        return state;
    }

    private static void play(HSound sound) {
        if (sound != null) {
            sound.play();
        }
    }
}
