package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJListenerContainer;

import java.util.EventListener;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

/** A device of the screen (graphics, video, background plane) that an application may reserve. */
public abstract class HScreenDevice implements ResourceProxy {
    private ResourceClient m_client;
    private MainXletContext m_reserver;
    private final BDJListenerContainer m_configListeners = new BDJListenerContainer() {
        public void iterate(EventListener listener, Object event) {
            ((HScreenConfigurationListener) listener).report((HScreenConfigurationEvent) event);
        }
    };

    HScreenDevice() {
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl) {
        m_configListeners.put(hscl);
    }

    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl) {
        m_configListeners.remove(hscl);
    }

    /** This device's configuration changed: its listeners are told, each on its Xlet's event queue. */
    public void notifyHsconfigChange() {
        m_configListeners.process(new HScreenConfigurationEvent(this));
    }

    /**
     * Reserves this device for the client. A device held by another client is taken over when
     * that client agrees to release it (it is then told with notifyRelease).
     */
    public boolean reserveDevice(ResourceClient client) {
        if (client == null) {
            throw new NullPointerException("client");
        }
        ResourceClient old;
        synchronized (this) {
            old = m_client;
            if (old != null && old != client && !old.requestRelease(this, null)) {
                return false;
            }
            m_client = client;
            m_reserver = MainXletContext.getCurrentContext();
        }
        if (old != null && old != client) {
            old.notifyRelease(this);
        }
        return true;
    }

    /** Releases the device; no effect when another application holds it. */
    public synchronized void releaseDevice() {
        MainXletContext context = MainXletContext.getCurrentContext();
        if (context != null && m_reserver != null && context != m_reserver) {
            return;
        }
        m_client = null;
        m_reserver = null;
    }

    public synchronized ResourceClient getClient() {
        return m_client;
    }

    /** The application context that reserved this device, or null. */
    protected synchronized MainXletContext getReserver() {
        return m_reserver;
    }

    /** Drops a reservation held by a context that goes away. */
    synchronized void releaseFor(MainXletContext context) {
        if (m_reserver == context) {
            m_client = null;
            m_reserver = null;
        }
    }
}
