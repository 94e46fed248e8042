package com.cl.bdj.util;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.main.SystemContext;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A list of listeners. process() hands an event to every listener, through iterate(), on the
 * event queue of the Xlet that registered it (or the system event queue for the platform's own
 * listeners), so that listeners run off the caller's thread and in the order of the events.
 */
public abstract class BDJListenerContainer {

    private final ArrayList<EventListener> m_listeners = new ArrayList<EventListener>();
    private final ArrayList<MainXletContext> m_contexts = new ArrayList<MainXletContext>();

    public abstract void iterate(EventListener listener, Object event);

    public synchronized void put(EventListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
            m_contexts.add(MainXletContext.getCurrentContext());
        }
    }

    public synchronized void remove(EventListener listener) {
        int index = m_listeners.indexOf(listener);
        if (index >= 0) {
            m_listeners.remove(index);
            m_contexts.remove(index);
        }
    }

    public void process(final Object event) {
        Object[] listeners, contexts;
        synchronized (this) {
            listeners = m_listeners.toArray();
            contexts = m_contexts.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            final EventListener listener = (EventListener) listeners[i];
            if (contexts[i] != null && ((MainXletContext) contexts[i]).isDisposed()) {
                remove(listener); // its Xlet has ended
                continue;
            }
            BDJSystemEventObject call = new BDJSystemEventObject() {
                public void callEvent() {
                    iterate(listener, event);
                }

                public void release() {
                }
            };
            BDJEventQueue queue = contexts[i] != null ? ((MainXletContext) contexts[i]).getEventQueue()
                    : SystemContext.isSystemEventQueueReady() ? SystemContext.getSystemEventQueue() : null;
            if (queue != null) {
                queue.postEvent(call);
            } else if (contexts[i] == null) {
                call.callEvent();
            }
        }
    }
}
