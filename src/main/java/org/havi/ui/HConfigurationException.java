package org.havi.ui;

/** Thrown when a requested screen configuration cannot be set. */
public class HConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public HConfigurationException(String message) {
        super(message);
    }
}
