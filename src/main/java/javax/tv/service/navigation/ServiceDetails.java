package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;
import javax.tv.service.ServiceType;

/** The details of a service (on a BD-ROM: a title). */
public interface ServiceDetails extends SIElement, CAIdentification {

    public SIRequest retrieveServiceDescription(SIRequestor requestor);

    public ServiceType getServiceType();

    public SIRequest retrieveComponents(SIRequestor requestor);

    public String getLongName();

    public Service getService();

    public void addServiceComponentChangeListener(ServiceComponentChangeListener listener);

    public void removeServiceComponentChangeListener(ServiceComponentChangeListener listener);

    public DeliverySystemType getDeliverySystemType();
}
