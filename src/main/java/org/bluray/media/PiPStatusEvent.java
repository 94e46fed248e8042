package org.bluray.media;

import java.util.EventObject;

/** Whether the picture-in-picture video is shown. */
public class PiPStatusEvent extends EventObject {

    private final boolean m_available;

    public PiPStatusEvent(boolean available, PiPControl source) {
        super(source);
        m_available = available;
    }

    public boolean getAvailable() {
        return m_available;
    }
}
