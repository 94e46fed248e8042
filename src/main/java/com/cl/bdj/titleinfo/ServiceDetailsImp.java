package com.cl.bdj.titleinfo;

import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.util.Date;
import java.util.EventListener;

import javax.tv.locator.Locator;
import javax.tv.service.SIChangeType;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.ServiceType;
import javax.tv.service.navigation.DeliverySystemType;
import javax.tv.service.navigation.ServiceComponentChangeEvent;
import javax.tv.service.navigation.ServiceComponentChangeListener;
import javax.tv.service.navigation.ServiceDetails;

import org.bluray.net.BDLocator;
import org.bluray.ti.DeliverySystemTypeExt;
import org.bluray.ti.TitleInformationType;

/**
 * The details of one title, kept by the SIManagerImp. It remembers the stream table of the play
 * item last presented in the title, and tells its listeners of the streams added or removed when
 * the presentation moves to another playlist or play item.
 */
public class ServiceDetailsImp implements ServiceDetails {

    private final int m_title;
    private final TitleImp m_service;
    private Date m_updateTime;
    private STNComponentTable m_components = null;
    private int m_playList = -1;
    private int m_playItem = -1;

    private final BDJListenerContainer m_listeners = new BDJListenerContainer() {
        public void iterate(EventListener listener, Object event) {
            ((ServiceComponentChangeListener) listener).notifyChange((ServiceComponentChangeEvent) event);
        }
    };

    public ServiceDetailsImp(int title) {
        m_title = title;
        m_service = new TitleImp(title);
        m_updateTime = new Date();
    }

    /** The title data changed (disc or VFS update): forget what was presented. */
    public synchronized void initServiceInfo() {
        m_components = null;
        m_playList = -1;
        m_playItem = -1;
        m_updateTime = new Date();
    }

    /** The title now presents that play item, whose stream table is components. */
    public void notifyServiceComponentChange(int playListId, int playItemId, STNComponentTable components) {
        STNComponentTable previous;
        int previousList, previousItem;
        synchronized (this) {
            previous = m_components;
            previousList = m_playList;
            previousItem = m_playItem;
            m_components = components;
            m_playList = playListId;
            m_playItem = playItemId;
            m_updateTime = new Date();
        }
        if (previous == null) {
            return;
        }
        BDJTrace.info("title " + m_title + ": " + previous + " -> " + components);
        String oldName = StringUtil.toZeroPadString(previousList, 5);
        String newName = StringUtil.toZeroPadString(playListId, 5);
        for (int t = 0; t < STNComponentTable.TYPES.length; t++) {
            int type = STNComponentTable.TYPES[t];
            int before = previous.getCount(type);
            int after = components.getCount(type);
            for (int s = after + 1; s <= before; s++) {
                fire(SIChangeType.REMOVE, new BDJServiceComponent(m_title, oldName, previousItem, s, type));
            }
            for (int s = before + 1; s <= after; s++) {
                fire(SIChangeType.ADD, new BDJServiceComponent(m_title, newName, playItemId, s, type));
            }
        }
    }

    private void fire(SIChangeType type, BDJServiceComponent component) {
        m_listeners.process(new ServiceComponentChangeEvent(this, type, component));
    }

    public void addServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        m_listeners.put(listener);
    }

    public void removeServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        m_listeners.remove(listener);
    }

    /** Request type 3: the components of the presented (or else the default) play item. */
    public SIRequest retrieveComponents(SIRequestor requestor) {
        return new SIRequestImp(requestor, (BDLocator) getLocator(), 3);
    }

    /** Request type 4: a BD-ROM has no service description (DATA_UNAVAILABLE). */
    public SIRequest retrieveServiceDescription(SIRequestor requestor) {
        return new SIRequestImp(requestor, (BDLocator) getLocator(), 4);
    }

    public Service getService() {
        return m_service;
    }

    public Locator getLocator() {
        return m_service.getLocator();
    }

    public String getLongName() {
        return m_service.getName();
    }

    public ServiceType getServiceType() {
        return m_service.getServiceType();
    }

    public DeliverySystemType getDeliverySystemType() {
        return DeliverySystemTypeExt.BD_ROM;
    }

    public int[] getCASystemIDs() {
        return new int[0];
    }

    public boolean isFree() {
        return true;
    }

    public synchronized Date getUpdateTime() {
        return m_updateTime;
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public boolean equals(Object o) {
        return o instanceof ServiceDetailsImp && ((ServiceDetailsImp) o).m_title == m_title;
    }

    public int hashCode() {
        return m_title;
    }
}
