package javax.tv.service.selection;

import java.util.EventListener;

/** Told of the presentation state of a service context. */
public interface ServiceContextListener extends EventListener {

    public void receiveServiceContextEvent(ServiceContextEvent event);
}
