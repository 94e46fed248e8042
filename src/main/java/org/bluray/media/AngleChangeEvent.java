package org.bluray.media;

import java.util.EventObject;

public class AngleChangeEvent extends EventObject {

    private final int m_angle;

    public AngleChangeEvent(AngleControl source, int angle) {
        super(source);
        m_angle = angle;
    }

    public int getAngle() {
        return m_angle;
    }
}
