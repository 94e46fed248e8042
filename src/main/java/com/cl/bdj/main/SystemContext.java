package com.cl.bdj.main;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJEventQueueWatch;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJAssert;

/**
 * This class maintains system level static information. The SystemContext contains the system event queue, the graphics command queue and, when logging
 * output is enabled, the log event queue. It also maintains an optional event queue watch thread that monitors the health of the watched event queues.
 * 
 * 
 */
public final class SystemContext {

    /**
     * Processing thread for BDJ log
     */
    private static BDJEventQueue s_systemLogEventQueue = null;

    /**
     * Processing thread for BDJ system events, such as keyboard and mouse messages.
     */
    private static BDJEventQueue s_systemQueue;

    /**
     * Process thread for BDJ Graphics events, such as paint
     */
    private static BDJEventQueue s_grfxCmdQueue;

    /**
     * Watchdog for system queues, to check for sudden death
     */
    private static BDJEventQueueWatch s_systemQueueWatch;

    /**
     * Add a system event queue for the system queue watch to monitor works normal or not.
     * 
     * @param toWatch
     *            the BDJEventQueue that is checked by the watch daemon
     */
    public static void addEventQueueWatch(BDJEventQueue toWatch) {
        if (null != s_systemQueueWatch) {
            s_systemQueueWatch.addWatch(toWatch);
        }
    }

    /**
     * Get the system log event queue.
     * 
     * @return the system log event queue
     */
    public static BDJEventQueue getLogEventQueue() {
        return s_systemLogEventQueue;
    }

    /**
     * Get the system event queue.
     * 
     * @return the system levent queue
     */
    public static BDJEventQueue getSystemEventQueue() {
        BDJAssert.doAssert(s_systemQueue != null, "the system event queue is not yet initialed");
        if (RegistryHelper.isEnableEventQueueWatch()) {
            BDJAssert.doAssert(s_systemQueueWatch != null, "the system event queue watch is not yet initialed");
        }
        return s_systemQueue;
    }

    /**
     * Get the graphics event queue.
     * 
     * @return the system graphics event queue
     */
    public static BDJEventQueue getGrfxCmdEventQueue() {
        return s_grfxCmdQueue;
    }

    /**
     * initilize andn prepare the system
     */
    public static void initSystemContext() {

        ThreadGroup baseGroup = MainXletContext.getBaseThreadGroup();

        s_systemQueue = new BDJEventQueue(null, baseGroup, "BDJEventQueueThread-Default");

        // create system log events thread
        if (RegistryHelper.isDebugViewOutput() || RegistryHelper.isFileOutput() || RegistryHelper.isLogBDFeature()) {
            s_systemLogEventQueue = new BDJEventQueue(null, baseGroup, "BDJEventQueueThread-Log");
        }

        // create system grafics event thread
        s_grfxCmdQueue = new BDJEventQueue(null, baseGroup, "BDJEventQueue-GrfxCmd");

        // Create a system queue watch thread
        if (RegistryHelper.isEnableEventQueueWatch()) {
            s_systemQueueWatch = new BDJEventQueueWatch("BDJEventQueueWatch-Default");
            s_systemQueueWatch.addWatch(s_systemQueue);
        }
    }

    /**
     * whether system queue has been initialized or not
     * 
     * @return true if system queue has been initialized
     */
    public static boolean isSystemEventQueueReady() {
        return s_systemQueue != null;
    }

    /**
     * Remove a system event queue from the system queue watch monitor daemon.
     * 
     * @param toRemove
     *            the BDJEventQueue to be removed.
     */
    public static void removeEventQueueWatch(BDJEventQueue toRemove) {
        if (null != s_systemQueueWatch) {
            s_systemQueueWatch.removeWatch(toRemove);
        }
    }

    /**
     * private constructor
     */
    private SystemContext() {
    }
}
