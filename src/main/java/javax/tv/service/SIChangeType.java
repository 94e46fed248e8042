package javax.tv.service;

/** The kind of a service information change. */
public class SIChangeType {

    public static final SIChangeType ADD = new SIChangeType("ADD");
    public static final SIChangeType REMOVE = new SIChangeType("REMOVE");
    public static final SIChangeType MODIFY = new SIChangeType("MODIFY");

    private final String m_name;

    protected SIChangeType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
