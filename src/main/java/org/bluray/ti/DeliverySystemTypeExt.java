package org.bluray.ti;

import javax.tv.service.navigation.DeliverySystemType;

/** The BD-ROM delivery system. */
public class DeliverySystemTypeExt extends DeliverySystemType {

    public static final DeliverySystemTypeExt BD_ROM = new DeliverySystemTypeExt("BD_ROM");

    protected DeliverySystemTypeExt(String name) {
        super(name);
    }
}
