package com.cl.bdj.titleinfo;

import javax.tv.service.navigation.DeliverySystemType;
import javax.tv.service.transport.Transport;

import org.bluray.ti.DeliverySystemTypeExt;

/** The disc as the transport of the titles. */
public class TransportImp implements Transport {

    private final String m_name;

    public TransportImp(String name) {
        m_name = name;
    }

    public DeliverySystemType getDeliverySystemType() {
        return DeliverySystemTypeExt.BD_ROM;
    }

    public String toString() {
        return m_name;
    }
}
