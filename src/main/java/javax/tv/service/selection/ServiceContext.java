package javax.tv.service.selection;

import javax.tv.service.Service;

/** Where a service is presented (on a BD-ROM: the title context). */
public interface ServiceContext {

    public void select(Service service) throws SecurityException;

    public ServiceContentHandler[] getServiceContentHandlers() throws SecurityException;

    public Service getService();

    public void addListener(ServiceContextListener listener);

    public void removeListener(ServiceContextListener listener);
}
