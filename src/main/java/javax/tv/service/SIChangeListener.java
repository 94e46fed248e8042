package javax.tv.service;

import java.util.EventListener;

/** Base of the service information change listeners. */
public interface SIChangeListener extends EventListener {
}
