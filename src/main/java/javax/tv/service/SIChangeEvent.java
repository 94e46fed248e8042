package javax.tv.service;

import java.util.EventObject;

/** A change of service information. */
public abstract class SIChangeEvent extends EventObject {

    private final SIChangeType m_type;
    private final SIElement m_element;

    public SIChangeEvent(Object source, SIChangeType type, SIElement element) {
        super(source);
        m_type = type;
        m_element = element;
    }

    public SIChangeType getChangeType() {
        return m_type;
    }

    public SIElement getSIElement() {
        return m_element;
    }
}
