package com.cl.bdj.event;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.util.BDJTrace;

import java.util.LinkedList;

/**
 * A FIFO of BDJSystemEventObjects run one after the other by the queue's own thread, created in
 * the given thread group (an Xlet's BDJThreadGroup, so that its events run in that Xlet's
 * context, or the base group for the system queues) and started by the constructor.
 */
public class BDJEventQueue implements Runnable {

    /** The handle of a posted event. */
    public static final class EventEntry {
        private BDJSystemEventObject m_event;
        private final BDJEventQueue m_queue;
        private boolean m_finished;

        EventEntry(BDJEventQueue queue, BDJSystemEventObject event) {
            m_queue = queue;
            m_event = event;
        }

        /**
         * Blocks until the event has run. On the queue's own thread the event is run at once
         * if it is still waiting, since waiting there would never end.
         */
        public void waitForEventFinish() {
            if (m_queue != null && Thread.currentThread() == m_queue.m_thread) {
                if (m_queue.take(this)) {
                    m_queue.runEntry(this);
                }
                return;
            }
            synchronized (this) {
                while (!m_finished) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        synchronized void finish() {
            m_finished = true;
            m_event = null;
            notifyAll();
        }
    }

    private final LinkedList<EventEntry> m_entries = new LinkedList<EventEntry>();
    private final Thread m_thread;
    private final String m_name;
    private boolean m_stopped;
    /** When the running event started (ms), 0 when idle: read by BDJEventQueueWatch. */
    private volatile long m_eventStart;

    public BDJEventQueue(MainXletContext context, ThreadGroup group, String name) {
        m_name = name;
        m_thread = new Thread(group, this, name);
        m_thread.setDaemon(true);
        m_thread.start();
    }

    /** Posts to the system event queue; runs the event at once when there is none yet. */
    public static EventEntry postSystemEvent(BDJSystemEventObject event) {
        if (!SystemContext.isSystemEventQueueReady()) {
            EventEntry entry = new EventEntry(null, event);
            runInline(entry, true);
            return entry;
        }
        return SystemContext.getSystemEventQueue().postEvent(event);
    }

    /**
     * Posts to the log queue, or runs the event at once when there is no log queue. Nothing
     * here may trace: tracing is what posts log events.
     */
    public static void postLogEvent(BDJSystemEventObject event) {
        BDJEventQueue queue = SystemContext.getLogEventQueue();
        if (queue != null && queue.m_thread.isAlive() && !queue.isStopped()) {
            queue.postEvent(event);
        } else {
            runInline(new EventEntry(null, event), false);
        }
    }

    public EventEntry postEvent(BDJSystemEventObject event) {
        EventEntry entry = new EventEntry(this, event);
        synchronized (this) {
            if (!m_stopped) {
                m_entries.addLast(entry);
                notifyAll();
                return entry;
            }
        }
        // a stopped queue runs nothing
        try {
            event.release();
        } finally {
            entry.finish();
        }
        return entry;
    }

    /** Stops the thread after its current event; the events still waiting are released. */
    public void stop() {
        LinkedList<EventEntry> pending;
        synchronized (this) {
            m_stopped = true;
            pending = new LinkedList<EventEntry>(m_entries);
            m_entries.clear();
            notifyAll();
        }
        for (EventEntry entry : pending) {
            try {
                entry.m_event.release();
            } catch (RuntimeException e) {
                // released anyway
            }
            entry.finish();
        }
    }

    public void run() {
        while (true) {
            EventEntry entry;
            synchronized (this) {
                while (m_entries.isEmpty() && !m_stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // only stop() ends the queue
                    }
                }
                if (m_stopped) {
                    return;
                }
                entry = m_entries.removeFirst();
            }
            runEntry(entry);
        }
    }

    synchronized boolean isStopped() {
        return m_stopped;
    }

    Thread getThread() {
        return m_thread;
    }

    long getEventStartTime() {
        return m_eventStart;
    }

    public String toString() {
        return "BDJEventQueue(" + m_name + ")";
    }

    private synchronized boolean take(EventEntry entry) {
        return m_entries.remove(entry);
    }

    private void runEntry(EventEntry entry) {
        long outer = m_eventStart;
        m_eventStart = System.currentTimeMillis();
        try {
            entry.m_event.callEvent();
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable t) {
            if (this == SystemContext.getLogEventQueue()) {
                // a failing log event must not log again
                System.err.println(m_name + ": " + t);
            } else {
                BDJTrace.error(m_name + ": event " + entry.m_event + " threw " + t);
                BDJTrace.printStack(t.getStackTrace());
            }
        } finally {
            try {
                BDJSystemEventObject event = entry.m_event;
                if (event != null) {
                    event.release();
                }
            } catch (RuntimeException e) {
                // released anyway
            }
            entry.finish();
            m_eventStart = outer;
        }
    }

    private static void runInline(EventEntry entry, boolean trace) {
        try {
            entry.m_event.callEvent();
            entry.m_event.release();
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable t) {
            // the caller goes on; a log event is not traced (that would recurse)
            if (trace) {
                BDJTrace.error("event " + entry.m_event + " threw " + t);
                BDJTrace.printStack(t.getStackTrace());
            }
        } finally {
            entry.finish();
        }
    }
}
