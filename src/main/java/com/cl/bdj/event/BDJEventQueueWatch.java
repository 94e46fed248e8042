package com.cl.bdj.event;

import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;

/**
 * Watchdog of event queues: reports a queue whose thread died without being stopped, or whose
 * current event has run too long (with the stack where it hangs), once for each such event.
 */
public class BDJEventQueueWatch implements Runnable {

    private static final long PERIOD_MS = 1000;
    private static final long BUSY_LIMIT_MS = 5000;

    private final ArrayList<BDJEventQueue> m_queues = new ArrayList<BDJEventQueue>();
    private final ArrayList<Long> m_reported = new ArrayList<Long>();

    public BDJEventQueueWatch(String name) {
        Thread thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addWatch(BDJEventQueue queue) {
        if (!m_queues.contains(queue)) {
            m_queues.add(queue);
            m_reported.add(Long.valueOf(0));
        }
    }

    public synchronized void removeWatch(BDJEventQueue queue) {
        int index = m_queues.indexOf(queue);
        if (index >= 0) {
            m_queues.remove(index);
            m_reported.remove(index);
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
            check(System.currentTimeMillis());
        }
    }

    private synchronized void check(long now) {
        for (int i = 0; i < m_queues.size(); i++) {
            BDJEventQueue queue = m_queues.get(i);
            long start = queue.getEventStartTime();
            long reported = m_reported.get(i).longValue();
            if (!queue.getThread().isAlive() && !queue.isStopped()) {
                if (reported != -1) {
                    BDJTrace.error("event queue died: " + queue);
                    m_reported.set(i, Long.valueOf(-1));
                }
            } else if (start != 0 && now - start > BUSY_LIMIT_MS && reported != start) {
                BDJTrace.error("event queue " + queue + " busy on one event for " + (now - start) + " ms");
                BDJTrace.printStack(queue.getThread().getStackTrace());
                m_reported.set(i, Long.valueOf(start));
            }
        }
    }
}
