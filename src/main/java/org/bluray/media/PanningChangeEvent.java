package org.bluray.media;

import java.util.EventObject;

public class PanningChangeEvent extends EventObject {

    private final float m_leftRight;
    private final float m_frontRear;

    public PanningChangeEvent(PanningControl source, float leftRight, float frontRear) {
        super(source);
        m_leftRight = leftRight;
        m_frontRear = frontRear;
    }

    public float getLeftRight() {
        return m_leftRight;
    }

    public float getFrontRear() {
        return m_frontRear;
    }
}
