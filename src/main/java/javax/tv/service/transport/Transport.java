package javax.tv.service.transport;

import javax.tv.service.navigation.DeliverySystemType;

/** A transport that carries services (on a BD-ROM: the disc). */
public interface Transport {

    public DeliverySystemType getDeliverySystemType();
}
