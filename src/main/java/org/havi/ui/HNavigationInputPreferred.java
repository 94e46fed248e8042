package org.havi.ui;

import org.havi.ui.event.HFocusEvent;

/** A component that takes the focus and is moved from with navigation keys. */
public interface HNavigationInputPreferred {
    public int[] getNavigationKeys();

    public void processHFocusEvent(HFocusEvent evt);
}
