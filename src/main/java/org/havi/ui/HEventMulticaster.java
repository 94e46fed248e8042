package org.havi.ui;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;
import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * Chains HAVi listeners as AWTEventMulticaster chains AWT's (the AWT listener overloads, e.g.
 * WindowListener, are inherited). Key and focus calls are forwarded by the inherited methods.
 */
public class HEventMulticaster extends AWTEventMulticaster
        implements HFocusListener, HItemListener, HKeyListener, HTextListener {

    protected HEventMulticaster(EventListener a, EventListener b) {
        super(a, b);
    }

    public static HItemListener add(HItemListener a, HItemListener b) {
        return (HItemListener) join(a, b);
    }

    public static HItemListener remove(HItemListener l, HItemListener old) {
        return (HItemListener) unjoin(l, old);
    }

    public static HKeyListener add(HKeyListener a, HKeyListener b) {
        return (HKeyListener) join(a, b);
    }

    public static HKeyListener remove(HKeyListener l, HKeyListener old) {
        return (HKeyListener) unjoin(l, old);
    }

    public static HTextListener add(HTextListener a, HTextListener b) {
        return (HTextListener) join(a, b);
    }

    public static HTextListener remove(HTextListener l, HTextListener old) {
        return (HTextListener) unjoin(l, old);
    }

    public static HFocusListener add(HFocusListener a, HFocusListener b) {
        return (HFocusListener) join(a, b);
    }

    public static HFocusListener remove(HFocusListener l, HFocusListener old) {
        return (HFocusListener) unjoin(l, old);
    }

    // AWTEventMulticaster's own add/removeInternal would build plain AWT multicasters.
    private static EventListener join(EventListener a, EventListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new HEventMulticaster(a, b);
    }

    private static EventListener unjoin(EventListener l, EventListener old) {
        if (l == old || l == null) {
            return null;
        }
        if (l instanceof HEventMulticaster) {
            return ((HEventMulticaster) l).remove(old);
        }
        return l;
    }

    protected EventListener remove(EventListener old) {
        if (old == a) {
            return b;
        }
        if (old == b) {
            return a;
        }
        EventListener a2 = unjoin(a, old);
        EventListener b2 = unjoin(b, old);
        if (a2 == a && b2 == b) {
            return this;
        }
        return join(a2, b2);
    }

    public void selectionChanged(HItemEvent e) {
        ((HItemListener) a).selectionChanged(e);
        ((HItemListener) b).selectionChanged(e);
    }

    public void currentItemChanged(HItemEvent e) {
        ((HItemListener) a).currentItemChanged(e);
        ((HItemListener) b).currentItemChanged(e);
    }

    public void textChanged(HTextEvent e) {
        ((HTextListener) a).textChanged(e);
        ((HTextListener) b).textChanged(e);
    }

    public void caretMoved(HTextEvent e) {
        ((HTextListener) a).caretMoved(e);
        ((HTextListener) b).caretMoved(e);
    }
}
