package javax.tv.service.navigation;

/** The kind of a service component. */
public class StreamType {

    public static final StreamType VIDEO = new StreamType("VIDEO");
    public static final StreamType AUDIO = new StreamType("AUDIO");
    public static final StreamType SUBTITLES = new StreamType("SUBTITLES");
    public static final StreamType UNKNOWN = new StreamType("UNKNOWN");

    private final String m_name;

    protected StreamType(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}
