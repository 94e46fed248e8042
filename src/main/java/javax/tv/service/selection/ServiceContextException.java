package javax.tv.service.selection;

/** No service context fits the request. */
public class ServiceContextException extends Exception {

    public ServiceContextException() {
    }

    public ServiceContextException(String reason) {
        super(reason);
    }
}
