package org.davic.media;

import java.util.EventObject;

/** A media time registered with MediaTimeEventControl.notifyWhen() has been reached. */
public class MediaTimeEvent extends EventObject {

    private final long m_time;
    private final int m_id;

    public MediaTimeEvent(Object source, long eventTime, int id) {
        super(source);
        m_time = eventTime;
        m_id = id;
    }

    public long getEventTime() {
        return m_time;
    }

    public int getEventId() {
        return m_id;
    }
}
