package javax.tv.service.navigation;

import javax.tv.service.SIChangeListener;

/** Told of the component changes of a service. */
public interface ServiceComponentChangeListener extends SIChangeListener {

    public void notifyChange(ServiceComponentChangeEvent event);
}
