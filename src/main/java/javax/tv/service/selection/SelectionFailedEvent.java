package javax.tv.service.selection;

/** A selection failed; the previous presentation (if any) goes on. */
public class SelectionFailedEvent extends ServiceContextEvent {

    public static final int INTERRUPTED = 1;
    public static final int CA_REFUSAL = 2;
    public static final int CONTENT_NOT_FOUND = 3;
    public static final int MISSING_HANDLER = 4;
    public static final int TUNING_FAILURE = 5;
    public static final int INSUFFICIENT_RESOURCES = 6;
    public static final int OTHER = 255;

    private final int m_reason;

    public SelectionFailedEvent(ServiceContext context, int reason) {
        super(context);
        m_reason = reason;
    }

    public int getReason() {
        return m_reason;
    }
}
