package com.cl.bdj.titleinfo;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.util.BDJTrace;

import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;

import org.bluray.net.BDLocator;

/**
 * An asynchronous SI request: queued to the SIManagerImp's "ServiceMonitor" thread when made,
 * answered once (success, failure or CANCELED) on the event queue of the Xlet that made it.
 * Types: 0 service details, 1 SI element, 3 service components, 4 service description,
 * 5 program event.
 */
public class SIRequestImp implements SIRequest {

    private final SIRequestor m_requestor;
    private final BDLocator m_locator;
    private final int m_type;
    private final MainXletContext m_context;
    private boolean m_answered = false;

    public SIRequestImp(SIRequestor requestor, BDLocator locator, int type) {
        m_requestor = requestor;
        m_locator = locator;
        m_type = type;
        m_context = MainXletContext.getCurrentContext();
        SIManagerImp.getInstance().addRequest(this);
    }

    public BDLocator getRequestLocator() {
        return m_locator;
    }

    public int getRequestType() {
        return m_type;
    }

    public boolean cancel() {
        return SIManagerImp.getInstance().cancelRequest(this);
    }

    public void notifySuccess(final SIRetrievable[] result) {
        deliver(result, null);
    }

    public void notifyFailure(final SIRequestFailureType reason) {
        deliver(null, reason);
    }

    private void deliver(final SIRetrievable[] result, final SIRequestFailureType reason) {
        synchronized (this) {
            if (m_answered) {
                return;
            }
            m_answered = true;
        }
        BDJSystemEventObject call = () -> {
            if (reason == null) {
                m_requestor.notifySuccess(result);
            } else {
                m_requestor.notifyFailure(reason);
            }
        };
        if (m_context == null) {
            call.callEvent();
        } else if (!m_context.isDisposed() && m_context.getEventQueue() != null) {
            m_context.getEventQueue().postEvent(call);
        } else {
            BDJTrace.info("SI request of a gone Xlet dropped: " + m_locator);
        }
    }
}
