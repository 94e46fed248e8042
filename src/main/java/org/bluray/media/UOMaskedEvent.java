package org.bluray.media;

import java.util.EventObject;

public class UOMaskedEvent extends EventObject {

    private final int m_position;

    public UOMaskedEvent(UOMaskTableControl source, int position) {
        super(source);
        m_position = position;
    }

    public int getUOPosition() {
        return m_position;
    }
}
