package javax.tv.media;

import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

/** Selects the service components (streams) a player presents; the result comes as a MediaSelectEvent. */
public interface MediaSelectControl extends Control {

    public void select(Locator component)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException;

    public void select(Locator[] components)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException;

    public void add(Locator component)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException;

    public void remove(Locator component) throws InvalidLocatorException, InvalidServiceComponentException;

    public void replace(Locator fromComponent, Locator toComponent)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException;

    public void addMediaSelectListener(MediaSelectListener listener);

    public void removeMediaSelectListener(MediaSelectListener listener);

    public Locator[] getCurrentSelection();
}
