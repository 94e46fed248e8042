package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.EventManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HKeyListener;

/**
 * Base of the HAVi components: remembers the creating Xlet and turns focus changes, keys (item
 * events, focus moves) and mouse presses into HAVi events. The focus is EventManager's, not AWT's.
 */
public abstract class HComponent extends Component {
    private static final long serialVersionUID = 1L;

    private transient MainXletContext m_xletContext = MainXletContext.getCurrentContext();

    // EventManager hands the focus changes and the player's keys over through this.
    private final transient EventManager.EventTarget m_eventTarget = new EventManager.EventTarget() {
        public void dispatch(AWTEvent e) {
            processHEvent(e);
        }
    };

    public HComponent() {
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    public HComponent(int x, int y, int width, int height) {
        this();
        setBounds(x, y, width, height);
    }

    /** The Xlet context this component was created in (read through HPrivateInterface). */
    MainXletContext getComponentXletContext() {
        return m_xletContext;
    }

    public void requestFocus() {
        EventManager.getInstance().requestFocus(this, m_eventTarget);
    }

    public boolean hasFocus() {
        return EventManager.getInstance().getFocusedComponent() == this;
    }

    /** A component taken out of its scene gives up the focus. */
    public void removeNotify() {
        super.removeNotify();
        if (hasFocus()) {
            EventManager.getInstance().setFocusedComponent(null);
        }
    }

    protected void processEvent(AWTEvent e) {
        if (e instanceof KeyEvent || e.getID() == MouseEvent.MOUSE_PRESSED) {
            processHEvent(e);
        } else if (!(e instanceof FocusEvent)) {
            super.processEvent(e);
        }
    }

    private void processHEvent(AWTEvent e) {
        if (e instanceof FocusEvent) {
            FocusEvent fe = (FocusEvent) e;
            processFocusEvent(fe);
            if (this instanceof HNavigationInputPreferred) {
                ((HNavigationInputPreferred) this).processHFocusEvent(new HFocusEvent(this, fe.getID()));
            }
        } else if (e instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) e;
            processKeyEvent(ke);
            if (!ke.isConsumed()) {
                processHKey(ke);
            }
        } else if (e instanceof MouseEvent) { // MOUSE_PRESSED only (processEvent)
            if (this instanceof HListGroup) {
                ((HListGroup) this).mousePressed((MouseEvent) e);
            }
            super.processEvent(e);
        }
    }

    private void processHKey(KeyEvent e) {
        HKeyEvent he = (e instanceof HKeyEvent) ? (HKeyEvent) e
                : new HKeyEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar());
        if (this instanceof HSinglelineEntry) {
            HKeyListener l = ((HSinglelineEntry) this).m_keyListener;
            if (l != null) {
                switch (he.getID()) {
                case KeyEvent.KEY_PRESSED:
                    l.keyPressed(he);
                    break;
                case KeyEvent.KEY_TYPED:
                    l.keyTyped(he);
                    break;
                default:
                    l.keyReleased(he);
                    break;
                }
            }
        }
        if (!isEnabled()) {
            navigate(he); // a disabled widget ignores keys, but the focus can leave it
        } else if (this instanceof HKeyboardInputPreferred) {
            ((HKeyboardInputPreferred) this).processHKeyEvent(he);
        } else {
            processHKeyEvent(he);
        }
    }

    /**
     * Keys not used by the widget itself: in selection mode the navigation keys change the
     * current item (or the selection, or scroll); otherwise a key with a move set moves the focus.
     */
    void processHKeyEvent(HKeyEvent e) {
        navigate(e);
    }

    private void navigate(HKeyEvent e) {
        if (e.getID() != KeyEvent.KEY_PRESSED || !(this instanceof HNavigable)) {
            return;
        }
        int code = e.getKeyCode();
        if (this instanceof HSelectionInputPreferred && ((HSelectionInputPreferred) this).getSelectionMode()
                && isEnabled() && processSelectionKey(code)) {
            return;
        }
        HNavigable nav = (HNavigable) this;
        if (nav.getMove(code) != null) {
            nav.processHFocusEvent(new HFocusEvent(this, HFocusEvent.FOCUS_TRANSFER, code));
        }
    }

    // Returns false when the key is left to the focus navigation.
    private boolean processSelectionKey(int code) {
        HSelectionInputPreferred s = (HSelectionInputPreferred) this;
        int orient = s.getOrientation();
        boolean vertical = orient == HOrientable.ORIENT_TOP_TO_BOTTOM || orient == HOrientable.ORIENT_BOTTOM_TO_TOP;
        boolean reversed = orient == HOrientable.ORIENT_RIGHT_TO_LEFT || orient == HOrientable.ORIENT_BOTTOM_TO_TOP;
        int id;
        if (code == (vertical ? KeyEvent.VK_UP : KeyEvent.VK_LEFT)) {
            id = reversed ? HItemEvent.ITEM_SET_NEXT : HItemEvent.ITEM_SET_PREVIOUS;
        } else if (code == (vertical ? KeyEvent.VK_DOWN : KeyEvent.VK_RIGHT)) {
            id = reversed ? HItemEvent.ITEM_SET_PREVIOUS : HItemEvent.ITEM_SET_NEXT;
        } else if (code == KeyEvent.VK_ENTER) {
            id = HItemEvent.ITEM_TOGGLE_SELECTED;
        } else if (code == KeyEvent.VK_PAGE_UP) {
            id = HItemEvent.SCROLL_PAGE_LESS;
        } else if (code == KeyEvent.VK_PAGE_DOWN) {
            id = HItemEvent.SCROLL_PAGE_MORE;
        } else {
            return false;
        }
        boolean move = id == HItemEvent.ITEM_SET_NEXT || id == HItemEvent.ITEM_SET_PREVIOUS;
        if (!(this instanceof HListGroup)) {
            s.processHItemEvent(new HItemEvent(s, id, null));
            return true;
        }
        HListGroup list = (HListGroup) this;
        int current = list.getCurrentIndex();
        if (current < 0) {
            // no current item yet: a move key makes the first one current, nothing to toggle
            if (move) {
                return list.getNumItems() > 0 && list.setCurrentItem(0);
            }
            if (id == HItemEvent.ITEM_TOGGLE_SELECTED) {
                return true;
            }
        }
        s.processHItemEvent(new HItemEvent(s, id, null));
        // a move key at either end of the list moves the focus instead
        return !move || list.getCurrentIndex() != current;
    }
}
