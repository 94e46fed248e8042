package javax.tv.service.selection;

import javax.tv.locator.Locator;

public interface ServiceContentHandler {

    public Locator[] getServiceContentLocators();
}
