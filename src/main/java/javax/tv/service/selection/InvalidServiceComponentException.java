package javax.tv.service.selection;

import javax.tv.locator.Locator;

/** A service component that cannot be presented. */
public class InvalidServiceComponentException extends ServiceContextException {

    public InvalidServiceComponentException(Locator component) {
        super(String.valueOf(component));
    }
}
