package javax.tv.service;

/** The kind of a service. */
public class ServiceType {

    public static final ServiceType DIGITAL_TV = new ServiceType("DIGITAL_TV");
    public static final ServiceType DATA_APPLICATION = new ServiceType("DATA_APPLICATION");
    public static final ServiceType UNKNOWN = new ServiceType("UNKNOWN");

    private final String m_name;

    protected ServiceType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
