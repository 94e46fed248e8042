package javax.media;

import java.util.EventListener;

/** BD-J form of JMF's ControllerListener: an EventListener, as the platform's listener lists need. */
public interface ControllerListener extends EventListener {

    public void controllerUpdate(ControllerEvent event);
}
