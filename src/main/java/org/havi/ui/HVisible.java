package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A HAVi component drawn by its look: it holds the look, the interaction state, the text
 * content of each state and the background mode, and tells the look of each change.
 */
public class HVisible extends HComponent implements HState {
    private static final long serialVersionUID = 1L;

    // hints of HLook.widgetChanged (HChangeData.hint)
    public static final int TEXT_CONTENT_CHANGE = 0;
    public static final int STATE_CHANGE = 4;
    public static final int CARET_POSITION_CHANGE = 5;
    public static final int ECHO_CHAR_CHANGE = 6;
    public static final int EDIT_MODE_CHANGE = 7;
    public static final int ORIENTATION_CHANGE = 10;
    public static final int ITEM_VALUE_CHANGE = 12;
    public static final int LIST_CONTENT_CHANGE = 14;
    public static final int LIST_ICONSIZE_CHANGE = 15;
    public static final int LIST_LABELSIZE_CHANGE = 16;
    public static final int LIST_MULTISELECTION_CHANGE = 17;
    public static final int LIST_SCROLLPOSITION_CHANGE = 18;
    public static final int LIST_SELECTION_CHANGE = 23;

    public static final int NO_BACKGROUND_FILL = 0;
    public static final int BACKGROUND_FILL = 1;

    private HLook m_look;
    private int m_state = NORMAL_STATE;
    private String[] m_text = new String[LAST_STATE - FIRST_STATE + 1];
    private int m_backgroundMode = NO_BACKGROUND_FILL;

    public HVisible() {
    }

    public HVisible(HLook look, int x, int y, int width, int height) {
        super(x, y, width, height);
        m_look = look;
    }

    public void setLook(HLook look) throws HInvalidLookException {
        m_look = look;
        repaint();
    }

    public HLook getLook() {
        return m_look;
    }

    public void setInteractionState(int state) {
        if (state < FIRST_STATE || state > LAST_STATE) {
            throw new IllegalArgumentException("invalid interaction state " + state);
        }
        int old = m_state;
        if (old == state) {
            return;
        }
        m_state = state;
        callWidgetChanged(STATE_CHANGE, Integer.valueOf(old));
    }

    public int getInteractionState() {
        return m_state;
    }

    /** Sets the text of one state, or of every state with ALL_STATES. */
    public void setTextContent(String text, int state) {
        String old = m_text[0];
        if (state == ALL_STATES) {
            for (int i = 0; i < m_text.length; i++) {
                m_text[i] = text;
            }
        } else if (state >= FIRST_STATE && state <= LAST_STATE) {
            m_text[state - FIRST_STATE] = text;
        } else {
            throw new IllegalArgumentException("invalid state " + state);
        }
        callWidgetChanged(TEXT_CONTENT_CHANGE, old);
    }

    /** The text of the state; a state without text of its own shows the normal state's. */
    public String getTextContent(int state) {
        if (state < FIRST_STATE || state > LAST_STATE) {
            throw new IllegalArgumentException("invalid state " + state);
        }
        String text = m_text[state - FIRST_STATE];
        return text != null ? text : m_text[0];
    }

    public void setBackgroundMode(int mode) {
        if (mode != NO_BACKGROUND_FILL && mode != BACKGROUND_FILL) {
            throw new IllegalArgumentException("invalid background mode " + mode);
        }
        m_backgroundMode = mode;
        repaint();
    }

    public int getBackgroundMode() {
        return m_backgroundMode;
    }

    public void paint(Graphics g) {
        HLook look = m_look;
        if (look != null) {
            look.showLook(g, this, m_state);
        }
    }

    public Dimension getPreferredSize() {
        HLook look = m_look;
        return look != null ? look.getPreferredSize(this) : super.getPreferredSize();
    }

    public Dimension getMinimumSize() {
        HLook look = m_look;
        return look != null ? look.getMinimumSize(this) : super.getMinimumSize();
    }

    public Dimension getMaximumSize() {
        HLook look = m_look;
        return look != null ? look.getMaximumSize(this) : super.getMaximumSize();
    }

    /** Tells the look of a change (hint, old value); the look repaints what changed. */
    void callWidgetChanged(int hint, Object oldValue) {
        HLook look = m_look;
        if (look != null) {
            look.widgetChanged(this, new HChangeData[] { new HChangeData(hint, oldValue) });
        } else {
            repaint();
        }
    }
}
