package org.havi.ui.event;

import java.util.EventObject;

/** The configuration of a screen device (the source) changed; the device answers the new one. */
public class HScreenConfigurationEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public HScreenConfigurationEvent(Object source) {
        super(source);
    }
}
