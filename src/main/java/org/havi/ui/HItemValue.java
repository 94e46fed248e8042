package org.havi.ui;

import org.havi.ui.event.HItemListener;

/** A navigable widget holding a list of selectable items. */
public interface HItemValue extends HNavigable, HSelectionInputPreferred {
    public void addItemListener(HItemListener l);

    public void removeItemListener(HItemListener l);
}
