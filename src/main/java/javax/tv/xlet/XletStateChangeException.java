package javax.tv.xlet;

public class XletStateChangeException extends Exception {

    public XletStateChangeException() {
    }

    public XletStateChangeException(String message) {
        super(message);
    }
}
