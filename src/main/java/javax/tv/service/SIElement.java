package javax.tv.service;

import javax.tv.locator.Locator;

/** A service information element with its own locator. */
public interface SIElement extends SIRetrievable {

    public Locator getLocator();

    public ServiceInformationType getServiceInformationType();
}
