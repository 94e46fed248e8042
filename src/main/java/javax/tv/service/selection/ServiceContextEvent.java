package javax.tv.service.selection;

import java.util.EventObject;

/** An event of a service context. */
public class ServiceContextEvent extends EventObject {

    public ServiceContextEvent(ServiceContext context) {
        super(context);
    }

    public ServiceContext getServiceContext() {
        return (ServiceContext) getSource();
    }
}
