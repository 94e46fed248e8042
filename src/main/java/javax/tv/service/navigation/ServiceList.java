package javax.tv.service.navigation;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

/** An immutable ordered list of services. */
public interface ServiceList {

    public ServiceList sortByName();

    public ServiceList sortByNumber();

    public Service findService(Locator locator) throws InvalidLocatorException;

    public ServiceList filterServices(ServiceFilter filter);

    public ServiceIterator createServiceIterator();

    public boolean contains(Service service);

    public int indexOf(Service service);

    public int size();

    public Service getService(int index);
}
