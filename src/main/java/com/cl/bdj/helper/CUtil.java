/*
 * Static wrappers that forward requests to native code, each passing the native context ID read
 * from MainXletContext. Disc file reads, the key event model query, font installs and the JIT
 * settings hold the shared native lock from MainXletContext during the native call, while registry
 * reads, the executable path, the privilege check and the message box call native code without it.
 * Debug output is not written directly but is wrapped in an event and posted to the log event
 * queue.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;

import java.security.AccessControlContext;

public final class CUtil {

    public static byte[] getDiscFileData(String filename) {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();
        byte[] bData;
        // Holding the lock shared through MainXletContext serializes this native read with every
        // other call in this class that takes the same lock.
        synchronized (nativeLock) {
            bData = pGetDiscFileData(ContextID, filename);
        }
        return bData;
    }

    /**
     * Unlike the locked wrappers, this call runs without the native lock, so it is not serialized
     * against them.
     */
    public static String getExePath() {
        long ContextID = MainXletContext.getNativeContextID();
        return pGetExePath(ContextID);
    }

    public static int getKeyEventModel() {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();
        int nModel = 0;

        synchronized (nativeLock) {
            nModel = pGetKeyEventModel(ContextID);
        }

        return nModel;
    }

    /**
     * The default is handed to the native side unchanged; no lock is taken here.
     */
    public static int getRegistryInt(String strName, int nDefault) {
        long ContextID = MainXletContext.getNativeContextID();
        return pGetRegistryInt(ContextID, strName, nDefault);
    }

    public static String getRegistryString(String strName, String strDefault) {
        long ContextID = MainXletContext.getNativeContextID();
        return pGetRegistryString(ContextID, strName, strDefault);
    }

    public static Object[] installQtFont(String strQtFont) {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();
        // Returning from inside the synchronized block still releases the lock on exit, including
        // when the native call throws.
        synchronized (nativeLock) {
            return pInstallQtFont(ContextID, strQtFont);
        }
    }

    public static Object[] installQtFontFromData(byte[] source) {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();
        synchronized (nativeLock) {
            return pInstallQtFontFromData(ContextID, source);
        }
    }

    /**
     * The caller's access control context is passed straight to native code together with the
     * context ID, without the native lock.
     */
    public static boolean isPrivileged(AccessControlContext oContext) {
        long ContextID = MainXletContext.getNativeContextID();
        return pIsPrivileged(ContextID, oContext);
    }

    public static void outputDebugString(String strInfo) {
        // Both values are captured as finals so the anonymous event can use them, and the context
        // ID is read now, when the message is posted, not when the event later runs.
        final String traceMessage = strInfo;
        final long nativeContextID = MainXletContext.getNativeContextID();
        // Output is deferred to the log event queue
        BDJSystemEventObject logEvent = new BDJSystemEventObject() {
            public void callEvent() {
                pOutputDebugString(nativeContextID, traceMessage);
            }

            // Nothing is held by this event, so releasing it has no work to do.
            public void release() {
            }
        };
        // Posting returns without waiting for the message to be written.
        BDJEventQueue.postLogEvent(logEvent);
    }

    public static void setJITOffClass(String strClsName) {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();

        // The JIT class setting and the JIT switch both hold the same native lock while calling
        // native code.
        synchronized (nativeLock) {
            pSetJITOffClass(ContextID, strClsName);
        }
    }

    public static void setJITOffSwitch(boolean bSwitch) {
        long ContextID = MainXletContext.getNativeContextID();
        Object nativeLock = MainXletContext.getNativeLock();

        synchronized (nativeLock) {
            pSetJITOffSwitch(ContextID, bSwitch);
        }
    }

    public static void winMessageBox(String strTitle, String strText) {
        long ContextID = MainXletContext.getNativeContextID();
        pWinMessageBox(ContextID, strTitle, strText);
    }

    private static native byte[] pGetDiscFileData(long lContextId, String filename);

    private static native String pGetExePath(long lContextId);

    private static native int pGetKeyEventModel(long lContextId);

    private static native int pGetRegistryInt(long lContextId, String strName, int nDefault);

    private static native String pGetRegistryString(long lContextId, String strName,
            String strDefault);

    private static native Object[] pInstallQtFont(long lContextId, String strQtFont);

    private static native Object[] pInstallQtFontFromData(long lContextId, byte[] source);

    private static native boolean pIsPrivileged(long lContextId, AccessControlContext oContext);

    private static native void pOutputDebugString(long lContextId, String strInfo);

    private static native void pSetJITOffClass(long lContextId, String strClsName);

    private static native void pSetJITOffSwitch(long lContextId, boolean bSwitch);

    private static native void pWinMessageBox(long lContextId, String strTitle, String strText);

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private CUtil() {
    }
}
