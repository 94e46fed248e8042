package javax.tv.service;

/** Why a retrieval failed. */
public class SIRequestFailureType {

    public static final SIRequestFailureType CANCELED = new SIRequestFailureType("CANCELED");
    public static final SIRequestFailureType INSUFFICIENT_RESOURCES =
            new SIRequestFailureType("INSUFFICIENT_RESOURCES");
    public static final SIRequestFailureType DATA_UNAVAILABLE = new SIRequestFailureType("DATA_UNAVAILABLE");
    public static final SIRequestFailureType UNKNOWN = new SIRequestFailureType("UNKNOWN");

    private final String m_name;

    protected SIRequestFailureType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
