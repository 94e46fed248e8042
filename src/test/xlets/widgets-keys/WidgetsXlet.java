package widgetstest;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HActionable;
import org.havi.ui.HListElement;
import org.havi.ui.HListGroup;
import org.havi.ui.HNavigable;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HSinglelineEntry;
import org.havi.ui.HSound;
import org.havi.ui.HVisible;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;
import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HRcEvent;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * Default scene at (160,90) 960x540 filled 0xff203040: an entry (empty, max 8 chars) at (20,20,400,60), a
 * disabled entry "off" at (460,20,200,60), a list "Item 0".."Item 9" at (20,100,400,300). Focus moves:
 * entry DOWN list, list UP entry, entry RIGHT off, off LEFT entry. Shortcuts: red prints, green toggles
 * the list's multi-selection, yellow the entry's echo char '*', blue sets a long text, F1 turns them off, F2 inserts an item.
 * The widgets' events (and the entry's keys) are printed; a toggle item event is sent to the list before it has
 * a current item. Arg: the widget to focus first (list|entry).
 */
public class WidgetsXlet implements Xlet, HItemListener, HTextListener, HFocusListener, HKeyListener {
    private String m_first;
    private HScene m_scene;
    private HSinglelineEntry m_entry;
    private HSinglelineEntry m_off;
    private HListGroup m_list;
    private Thread m_remover; // the thread that removes "New" when the look asks its label

    public void initXlet(XletContext context) {
        m_first = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        m_scene = HSceneFactory.getInstance().getDefaultHScene();
        m_scene.setBounds(160, 90, 960, 540);
        m_scene.setBackground(new Color(0x203040));
        m_scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        m_entry = new HSinglelineEntry(20, 20, 400, 60, 8);
        m_entry.setForeground(Color.white);
        m_entry.setBackground(Color.black);
        m_entry.setBackgroundMode(HVisible.BACKGROUND_FILL);
        m_off = new HSinglelineEntry("off", 460, 20, 200, 60, 8, null, Color.white);
        m_off.setEnabled(false);
        HListElement[] items = new HListElement[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = new HListElement("Item " + i);
        }
        m_list = new HListGroup(items, 20, 100, 400, 300);
        m_list.setForeground(Color.white);
        m_entry.setFocusTraversal(null, m_list, null, m_off);
        m_list.setFocusTraversal(m_entry, null, null, null);
        m_off.setMove(KeyEvent.VK_LEFT, m_entry);
        HVisible[] all = { m_entry, m_off, m_list };
        for (int i = 0; i < all.length; i++) {
            m_scene.add(all[i]);
            ((HNavigable) all[i]).addHFocusListener(this);
        }
        m_entry.addHTextListener(this);
        m_entry.addHKeyListener(this);
        m_off.addHTextListener(this);
        m_list.addItemListener(this);
        try { // no current item yet: nothing to toggle
            m_list.processHItemEvent(new HItemEvent(m_list, HItemEvent.ITEM_TOGGLE_SELECTED, null));
            System.out.println("list toggled without a current item");
        } catch (RuntimeException e) {
            System.out.println("list toggle " + e);
        }
        m_scene.addShortcut(HRcEvent.VK_COLORED_KEY_0, new Shortcut("red"));
        m_scene.addShortcut(HRcEvent.VK_COLORED_KEY_1, new Shortcut("green"));
        m_scene.addShortcut(HRcEvent.VK_COLORED_KEY_2, new Shortcut("yellow"));
        m_scene.addShortcut(HRcEvent.VK_COLORED_KEY_3, new Shortcut("blue"));
        m_scene.addShortcut(KeyEvent.VK_F1, new Shortcut("off"));
        m_scene.addShortcut(KeyEvent.VK_F2, new Shortcut("insert"));
        m_scene.setVisible(true);
        (m_first.equals("entry") ? (HVisible) m_entry : m_list).requestFocus();
        System.out.println("widgets: shown");
    }

    private void act(String cmd) {
        System.out.println("action " + cmd);
        if (cmd.equals("green")) {
            m_list.setMultiSelection(!m_list.getMultiSelection());
        } else if (cmd.equals("yellow")) {
            m_entry.setEchoChar(m_entry.echoCharIsSet() ? '\0' : '*');
        } else if (cmd.equals("blue")) {
            m_entry.setTextContent("0123456789AB", HVisible.ALL_STATES);
        } else if (cmd.equals("off")) {
            m_scene.enableShortcuts(false);
        } else if (cmd.equals("insert")) {
            insertThenPaintWhileRemoving();
        }
    }

    /** Inserts "New" first, then has the look paint the list while that item is removed again. */
    private void insertThenPaintWhileRemoving() {
        m_list.addItem(new HListElement("New") {
            public String getLabel() {
                if (Thread.currentThread() == m_remover) {
                    m_remover = null;
                    m_list.removeItem(0);
                }
                return super.getLabel();
            }
        }, 0);
        HListElement[] selection = m_list.getSelection();
        System.out.println("list selection " + (selection == null ? "-" : label(selection[0])));
        m_list.setScrollPosition(m_list.getNumItems() - 6);
        m_remover = Thread.currentThread();
        try {
            Graphics g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB).getGraphics();
            m_list.getLook().showLook(g, m_list, m_list.getInteractionState());
            System.out.println("list painted " + m_list.getNumItems());
        } catch (RuntimeException e) {
            System.out.println("list paint " + e);
        }
    }

    private static String name(Object o) {
        return o instanceof HListGroup ? "list" : ((HSinglelineEntry) o).isEnabled() ? "entry" : "off";
    }

    public void currentItemChanged(HItemEvent e) {
        System.out.println("list current " + label(e.getItem()));
    }

    public void selectionChanged(HItemEvent e) {
        String[] kind = { "selected", "cleared", "selection cleared" };
        System.out.println("list " + kind[e.getID() - HItemEvent.ITEM_SELECTED] + " " + label(e.getItem()));
    }

    private static String label(Object item) {
        return item == null ? "-" : ((HListElement) item).getLabel();
    }

    public void textChanged(HTextEvent e) {
        String kind = e.getID() == HTextEvent.TEXT_START_CHANGE ? "start"
                : e.getID() == HTextEvent.TEXT_END_CHANGE ? "end" : "text";
        text(kind, (HSinglelineEntry) e.getSource());
    }

    public void caretMoved(HTextEvent e) {
        text("caret", (HSinglelineEntry) e.getSource());
    }

    private static void text(String kind, HSinglelineEntry entry) {
        System.out.println(name(entry) + " " + kind + " '" + entry.getTextContent(HVisible.NORMAL_STATE) + "' "
                + entry.getCaretCharPosition());
    }

    public void keyPressed(KeyEvent e) {
        System.out.println("entry key pressed " + e.getKeyCode() + (e instanceof HKeyEvent ? " HKeyEvent" : ""));
    }

    public void keyTyped(KeyEvent e) {
        System.out.println("entry key typed " + e.getKeyChar());
    }

    public void keyReleased(KeyEvent e) {
    }

    public void focusGained(java.awt.event.FocusEvent e) {
        System.out.println("focus gained " + name(e.getSource()));
    }

    public void focusLost(java.awt.event.FocusEvent e) {
        System.out.println("focus lost " + name(e.getSource()));
    }

    /** An HActionable bound to a shortcut key; not shown. */
    private class Shortcut extends HVisible implements HActionable {
        private final String m_cmd;

        Shortcut(String cmd) {
            m_cmd = cmd;
        }

        public String getActionCommand() {
            return m_cmd;
        }

        public void processHActionEvent(HActionEvent e) {
            act(e.getActionCommand());
        }

        public void setMove(int keyCode, HNavigable target) {
        }

        public HNavigable getMove(int keyCode) {
            return null;
        }

        public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right) {
        }

        public boolean isSelected() {
            return false;
        }

        public void setGainFocusSound(HSound sound) {
        }

        public void setLoseFocusSound(HSound sound) {
        }

        public HSound getGainFocusSound() {
            return null;
        }

        public HSound getLoseFocusSound() {
            return null;
        }

        public void addHFocusListener(HFocusListener l) {
        }

        public void removeHFocusListener(HFocusListener l) {
        }

        public int[] getNavigationKeys() {
            return null;
        }

        public void processHFocusEvent(HFocusEvent e) {
        }
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
