package org.havi.ui;

/** A look that does not suit the widget it is set on. */
public class HInvalidLookException extends Exception {
    private static final long serialVersionUID = 1L;

    public HInvalidLookException(String message) {
        super(message);
    }
}
