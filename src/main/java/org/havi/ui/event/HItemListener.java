package org.havi.ui.event;

import java.util.EventListener;

/** Receives the HItemEvents of HItemValue widgets. */
public interface HItemListener extends EventListener {
    public void selectionChanged(HItemEvent e);

    public void currentItemChanged(HItemEvent e);
}
