package javax.tv.service.selection;

/** The resources a selection needs are not available. */
public class InsufficientResourcesException extends ServiceContextException {

    public InsufficientResourcesException(String reason) {
        super(reason);
    }
}
