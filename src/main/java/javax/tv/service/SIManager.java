package javax.tv.service;

import com.cl.bdj.titleinfo.SIManagerImp;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

/** Entry to the service information (on a BD-ROM: the titles of the disc). */
public abstract class SIManager {

    protected SIManager() {
    }

    public static SIManager createInstance() {
        return SIManagerImp.getInstance();
    }

    public abstract void setPreferredLanguage(String language);

    public abstract String getPreferredLanguage();

    public abstract void registerInterest(Locator locator, boolean active)
            throws InvalidLocatorException, SecurityException;

    public abstract String[] getSupportedDimensions();

    public abstract RatingDimension getRatingDimension(String name) throws SIException;

    public abstract Transport[] getTransports();

    public abstract ServiceList filterServices(ServiceFilter filter);

    public abstract SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;

    public abstract Service getService(Locator locator) throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;
}
