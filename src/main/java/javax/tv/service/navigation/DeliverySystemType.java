package javax.tv.service.navigation;

/** How the services are delivered. */
public class DeliverySystemType {

    public static final DeliverySystemType UNKNOWN = new DeliverySystemType("UNKNOWN");

    private final String m_name;

    protected DeliverySystemType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
