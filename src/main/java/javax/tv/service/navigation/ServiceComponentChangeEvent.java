package javax.tv.service.navigation;

import javax.tv.service.SIChangeEvent;
import javax.tv.service.SIChangeType;

/** A component of a service was added, removed or changed. */
public class ServiceComponentChangeEvent extends SIChangeEvent {

    public ServiceComponentChangeEvent(ServiceDetails service, SIChangeType type, ServiceComponent component) {
        super(service, type, component);
    }

    public ServiceDetails getServiceDetails() {
        return (ServiceDetails) getSource();
    }

    public ServiceComponent getServiceComponent() {
        return (ServiceComponent) getSIElement();
    }
}
