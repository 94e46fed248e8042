package org.havi.ui.event;

import java.util.EventListener;

/** Told when the configuration of a screen device changes. */
public interface HScreenConfigurationListener extends EventListener {
    public void report(HScreenConfigurationEvent e);
}
