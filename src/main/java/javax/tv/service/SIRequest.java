package javax.tv.service;

/** An asynchronous retrieval of service information. */
public interface SIRequest {

    /** Cancels the request; false when it was already delivered or cancelled. */
    public boolean cancel();
}
