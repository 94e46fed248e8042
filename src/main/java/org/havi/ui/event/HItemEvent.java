package org.havi.ui.event;

import java.awt.AWTEvent;

import org.havi.ui.HSelectionInputPreferred;

/** Selection and current-item events of HAVi list widgets. */
public class HItemEvent extends AWTEvent {
    private static final long serialVersionUID = 1L;

    public static final int ITEM_START_CHANGE = 2006;
    public static final int ITEM_TOGGLE_SELECTED = 2007;
    public static final int ITEM_SELECTED = 2008;
    public static final int ITEM_CLEARED = 2009;
    public static final int ITEM_SELECTION_CLEARED = 2010;
    public static final int ITEM_SET_CURRENT = 2011;
    public static final int ITEM_SET_PREVIOUS = 2012;
    public static final int ITEM_SET_NEXT = 2013;
    public static final int SCROLL_MORE = 2014;
    public static final int SCROLL_LESS = 2015;
    public static final int SCROLL_PAGE_MORE = 2016;
    public static final int SCROLL_PAGE_LESS = 2017;
    public static final int ITEM_END_CHANGE = 2018;

    private Object m_item;

    public HItemEvent(HSelectionInputPreferred source, int id, Object item) {
        super(source, id);
        m_item = item;
    }

    /** The item concerned (an HListElement), or null. */
    public Object getItem() {
        return m_item;
    }
}
