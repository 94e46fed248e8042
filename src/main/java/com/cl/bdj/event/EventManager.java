package com.cl.bdj.event;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.util.BDJTrace;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.havi.ui.HComponent;
import org.havi.ui.HNavigable;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HScene;

/**
 * Keeps the focus of the Xlets' components (here, not in AWT's KeyboardFocusManager: the root
 * scene's window need not own the display's focus) and delivers the player's remote keys to it as
 * AWT KeyEvents (a KEY_TYPED after a KEY_PRESSED with a character) on the event queue thread of
 * the focused component's Xlet. A KEY_PRESSED bound to a shortcut of the focused scene (shortcuts
 * enabled) goes first to BDRootScene.eventDispatched.
 */
public final class EventManager {
    /** A component that takes its focus changes and keys from here (the HAVi components). */
    public interface EventTarget {
        void dispatch(AWTEvent e);
    }

    private static final long KEY_TIMEOUT = 3000;
    private static final EventManager s_instance = new EventManager();

    private Component m_focused;
    private EventTarget m_target;

    public static EventManager getInstance() {
        return s_instance;
    }

    /** Sets the focused component without telling it; null clears the focus. */
    public void setFocusedComponent(Component c) {
        synchronized (this) {
            m_focused = c;
            m_target = null;
        }
    }

    public synchronized Component getFocusedComponent() {
        return m_focused;
    }

    /** Gives the focus to c: FOCUS_LOST to the previous owner, FOCUS_GAINED to c (if they take them). */
    public void requestFocus(Component c, EventTarget target) {
        Component old;
        EventTarget oldTarget;
        synchronized (this) {
            old = m_focused;
            oldTarget = m_target;
            if (old == c) {
                return;
            }
            m_focused = c;
            m_target = target;
        }
        if (oldTarget != null) {
            oldTarget.dispatch(new FocusEvent(old, FocusEvent.FOCUS_LOST, false, c));
        }
        if (target != null) {
            target.dispatch(new FocusEvent(c, FocusEvent.FOCUS_GAINED, false, old));
        }
    }

    /**
     * Entry of the host: a remote key pressed or released. Returns when the key has been
     * handled (or after a time-out if the Xlet is busy).
     */
    public void receiveKeyEvent(final int awtId, final int keyCode) {
        if (awtId != KeyEvent.KEY_PRESSED && awtId != KeyEvent.KEY_RELEASED) {
            BDJTrace.error("EventManager: not a key press or release: " + awtId);
            return;
        }
        Component c = getFocusedComponent();
        if (c == null) {
            c = frontScene();
        }
        if (c == null) {
            BDJTrace.info("EventManager: key " + keyCode + " with nothing to receive it");
            return;
        }
        final long when = System.currentTimeMillis();
        runInContext(contextOf(c), new Runnable() {
            public void run() {
                deliverKey(awtId, keyCode, when);
            }
        });
    }

    // Runs in the Xlet context of the focused component.
    private void deliverKey(int awtId, int keyCode, long when) {
        if (getFocusedComponent() == null) {
            // nothing focused yet: the first component that can be navigated in the front scene
            HScene scene = frontScene();
            Component first = scene == null ? null : firstNavigable(scene);
            if (first != null) {
                first.requestFocus();
            }
        }
        char ch = keyChar(keyCode);
        if (awtId == KeyEvent.KEY_PRESSED) {
            // the shortcut keys of the scene with the focus, when it has them enabled
            BDRootScene root = BDRootScene.getInstance();
            HScene scene = sceneOf(getFocusedComponent());
            if (root != null && MainXletContext.getCurrentContext() != null && scene != null
                    && scene.isEnableShortcuts() && scene.getShortcutComponent(keyCode) != null) {
                root.eventDispatched(new KeyEvent(root, awtId, when, 0, keyCode, ch));
            }
        }
        sendToFocus(awtId, keyCode, ch, when);
        if (awtId == KeyEvent.KEY_PRESSED && ch != KeyEvent.CHAR_UNDEFINED) {
            sendToFocus(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch, when);
        }
    }

    // The focus is read again for each event: the previous one may have moved it.
    private void sendToFocus(int id, int keyCode, char ch, long when) {
        Component c;
        EventTarget target;
        synchronized (this) {
            c = m_focused;
            target = m_target;
        }
        if (c == null) {
            c = frontScene();
            if (c == null) {
                return;
            }
        }
        KeyEvent e = new KeyEvent(c, id, when, 0, keyCode, ch);
        try {
            if (target != null) {
                target.dispatch(e);
                return;
            }
            // a plain component (e.g. an HScene): its KeyListeners
            KeyListener[] listeners = c.getKeyListeners();
            for (int i = 0; i < listeners.length && !e.isConsumed(); i++) {
                if (id == KeyEvent.KEY_PRESSED) {
                    listeners[i].keyPressed(e);
                } else if (id == KeyEvent.KEY_TYPED) {
                    listeners[i].keyTyped(e);
                } else {
                    listeners[i].keyReleased(e);
                }
            }
        } catch (Throwable t) {
            BDJTrace.error("EventManager: key event " + e + " failed: " + t);
            BDJTrace.printStack(t.getStackTrace());
        }
    }

    // The character AWT would type with the key, or CHAR_UNDEFINED.
    private static char keyChar(int keyCode) {
        if ((keyCode >= KeyEvent.VK_COMMA && keyCode <= KeyEvent.VK_9) || keyCode == KeyEvent.VK_SPACE
                || keyCode == KeyEvent.VK_SEMICOLON || keyCode == KeyEvent.VK_EQUALS
                || (keyCode >= KeyEvent.VK_OPEN_BRACKET && keyCode <= KeyEvent.VK_CLOSE_BRACKET)) {
            return (char) keyCode;
        }
        if (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) {
            return (char) (keyCode - KeyEvent.VK_A + 'a');
        }
        if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) {
            return (char) (keyCode - KeyEvent.VK_NUMPAD0 + '0');
        }
        switch (keyCode) {
        case KeyEvent.VK_ENTER:
            return '\n';
        case KeyEvent.VK_BACK_SPACE:
            return '\b';
        case KeyEvent.VK_ESCAPE:
            return (char) 0x1B;
        default:
            return KeyEvent.CHAR_UNDEFINED;
        }
    }

    // The front visible scene of the root scene (index 0 is in front).
    private static HScene frontScene() {
        BDRootScene root = BDRootScene.getInstance();
        if (root == null) {
            return null;
        }
        Component[] scenes = root.getComponents();
        for (int i = 0; i < scenes.length; i++) {
            if (scenes[i] instanceof HScene && scenes[i].isVisible()) {
                return (HScene) scenes[i];
            }
        }
        return null;
    }

    // The scene of the component (the front scene when nothing has the focus).
    private static HScene sceneOf(Component c) {
        if (c == null) {
            return frontScene();
        }
        while (c != null && !(c instanceof HScene)) {
            c = c.getParent();
        }
        return (HScene) c;
    }

    private static Component firstNavigable(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            if (c instanceof HNavigable && c.isVisible() && c.isEnabled()) {
                return c;
            }
            if (c instanceof Container) {
                Component found = firstNavigable((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MainXletContext contextOf(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof HScene) {
                return HPrivateInterface.getHSceneXletContext((HScene) c);
            }
            if (c instanceof HComponent) {
                return HPrivateInterface.getComponentXletContext((HComponent) c);
            }
        }
        return null;
    }

    // Runs r on a thread of the Xlet's context and waits for it (inline without a context).
    private static void runInContext(MainXletContext ctx, Runnable r) {
        if (ctx == null || ctx == MainXletContext.getCurrentContext()) {
            r.run();
            return;
        }
        BDJEventQueue queue = ctx.getEventQueue();
        if (queue == null) {
            return;
        }
        Delivery d = new Delivery(r);
        queue.postEvent(d);
        d.waitDone(KEY_TIMEOUT);
    }

    private static final class Delivery implements BDJSystemEventObject {
        private final Runnable m_runnable;
        private boolean m_done;

        Delivery(Runnable r) {
            m_runnable = r;
        }

        // the queue traces a failure, then calls release() (also when a stopped queue drops the event)
        public void callEvent() {
            m_runnable.run();
        }

        public synchronized void release() {
            m_done = true;
            notifyAll();
        }

        synchronized void waitDone(long timeout) {
            long end = System.currentTimeMillis() + timeout;
            try {
                for (long left = timeout; !m_done && left > 0; left = end - System.currentTimeMillis()) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!m_done) {
                BDJTrace.error("EventManager: the Xlet did not take the key in time");
            }
        }
    }

    private EventManager() {
    }
}
