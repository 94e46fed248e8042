package com.cl.bdj.event;

import com.cl.bdj.util.BDJTrace;

/**
 * Runs BDJCommands one at a time on the thread that runs it (started by the owner, usually in
 * an Xlet's thread group). One command slot: sendCommand waits until the slot is free.
 */
public class BDJCommandRunner implements Runnable {

    private final String m_owner;
    private final String m_name;
    private final Object m_lock = new Object();
    private BDJCommand m_command;
    private Thread m_thread;
    private boolean m_exitRequested;
    private boolean m_exited;

    public BDJCommandRunner(String owner, String name) {
        m_owner = owner;
        m_name = name;
    }

    /**
     * Hands the command to the runner, waiting at most timeoutMs (0: no limit) for the previous
     * one to end. On the runner's own thread the command runs at once. False if not taken.
     */
    public boolean sendCommand(BDJCommand command, int timeoutMs) {
        if (Thread.currentThread() == m_thread) {
            runCommand(command);
            return true;
        }
        synchronized (m_lock) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (m_command != null && !m_exitRequested && !m_exited) {
                if (!waitUntil(end, timeoutMs)) {
                    return false;
                }
            }
            if (m_exitRequested || m_exited) {
                return false;
            }
            m_command = command;
            m_lock.notifyAll();
            return true;
        }
    }

    /** Waits at most timeoutMs (0: no limit) until no command is pending; true when none is. */
    public boolean waitForCompletion(int timeoutMs) {
        if (Thread.currentThread() == m_thread) {
            return true;
        }
        synchronized (m_lock) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (m_command != null && !m_exited) {
                if (!waitUntil(end, timeoutMs)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Asks the runner to end, interrupts it and waits at most timeoutMs for its thread. */
    public void forceExit(int timeoutMs) {
        Thread thread = requestExit();
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(timeoutMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void run() {
        synchronized (m_lock) {
            m_thread = Thread.currentThread();
        }
        try {
            while (true) {
                BDJCommand command;
                synchronized (m_lock) {
                    while (m_command == null && !m_exitRequested) {
                        try {
                            m_lock.wait();
                        } catch (InterruptedException e) {
                            // only an exit request ends the runner
                        }
                    }
                    if (m_exitRequested) {
                        return;
                    }
                    command = m_command;
                }
                try {
                    runCommand(command);
                } finally {
                    synchronized (m_lock) {
                        m_command = null;
                        m_lock.notifyAll();
                    }
                }
            }
        } finally {
            BDJCommand pending;
            synchronized (m_lock) {
                m_exited = true;
                pending = m_command;
                m_command = null;
                m_lock.notifyAll();
            }
            if (pending != null) {
                pending.release();
            }
        }
    }

    public String toString() {
        return m_name + "(" + m_owner + ")";
    }

    /** Marks the runner as ending; returns its thread (null if it never ran). */
    protected Thread requestExit() {
        synchronized (m_lock) {
            m_exitRequested = true;
            m_lock.notifyAll();
            return m_thread;
        }
    }

    private void runCommand(BDJCommand command) {
        try {
            command.execute();
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable t) {
            BDJTrace.error(this + ": command " + command + " threw " + t);
            BDJTrace.printStack(t.getStackTrace());
        } finally {
            command.release();
        }
    }

    private boolean waitUntil(long end, int timeoutMs) {
        long left = timeoutMs == 0 ? 0 : end - System.currentTimeMillis();
        if (timeoutMs != 0 && left <= 0) {
            return false;
        }
        try {
            m_lock.wait(left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
