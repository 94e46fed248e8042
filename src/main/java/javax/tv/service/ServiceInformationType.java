package javax.tv.service;

/** The service information format an element comes from. */
public class ServiceInformationType {

    public static final ServiceInformationType UNKNOWN = new ServiceInformationType("UNKNOWN");

    private final String m_name;

    protected ServiceInformationType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
