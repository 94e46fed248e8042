package javax.tv.service;

/** A service information request that cannot be answered. */
public class SIException extends Exception {

    public SIException() {
    }

    public SIException(String reason) {
        super(reason);
    }
}
