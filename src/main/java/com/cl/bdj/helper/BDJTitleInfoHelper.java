/*
 * Gives Java code a static gateway to a native title-information and playback engine: nearly every
 * public method reads the native context ID from MainXletContext, enters the monitor returned by
 * MainXletContext.getNativeLock(), calls a private native counterpart with that ID as first
 * argument and returns its result unchanged. Only a few methods add Java-side work: the two disc
 * ID helpers, which reuse getCurrentDiscIdFromC and may pad its result, and
 * getEachComponentLengthFromC, which wraps the native HashMap in an STNComponentTable. The only
 * class state is a private DEBUG flag that turns on BDJTrace logging of results, and no method
 * depends on another having been called first.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.titleinfo.STNComponentTable;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.util.HashMap;

/**
 * Cannot be instantiated because its only constructor is private, and every member is static, so
 * callers always go through the class name.
 */
public final class BDJTitleInfoHelper {
    // ------------------------- define -------------------------
    private BDJTitleInfoHelper() {
    }

    // ------------------------ variables -----------------------
    private static boolean DEBUG = false;
    /**
     * Frame-rate codes kept as plain int constants; the sequence jumps from 4 to 6 with no name
     * for 5, so code that switches over them needs its own branch for any value without a
     * constant.
     */
    public static final int BDROM_FR_RESERVED = 0;/* FR = Frame Rate */
    public static final int BDROM_FR_23 = 1;
    public static final int BDROM_FR_24 = 2;
    public static final int BDROM_FR_25 = 3;
    public static final int BDROM_FR_29 = 4;
    public static final int BDROM_FR_50 = 6;
    public static final int BDROM_FR_59 = 7;
    // ------------------------- functions ----------------------
    public static boolean checkDataCorrectness() {
        // The context ID is fetched before the lock is taken and kept in a final local, so the
        // native call gets the ID that was current when this method began, even if the thread then
        // waits for the lock.
        final long nContextID = MainXletContext.getNativeContextID();
        // Holding this monitor around the native call serializes it with the other wrappers here
        // and with any other code synchronizing on the same object; returning from inside the
        // block keeps the lock until the native result is in hand.
        synchronized (MainXletContext.getNativeLock()) {
            boolean bReturnVal = pCheckDataCorrectness(nContextID);
            // DEBUG is a private static initialized to false and never assigned elsewhere in this
            // class, so this string building runs only if that initializer is edited.
            if (DEBUG) {
                BDJTrace.info("return " + bReturnVal + " " + "___" + "");
            }

            return bReturnVal;
        }
    }

    /**
     * No range checking is done here; the title number and playlist ID reach the native side
     * exactly as given.
     */
    public static boolean checkPlayListAccessible(int nTitleNumber, int nPlayListID) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean bReturnVal = pCheckPlayListAccessible(nContextID, nTitleNumber, nPlayListID);
            if (DEBUG) {
                BDJTrace.info("return " + bReturnVal + " " + "___" + "");
            }

            return bReturnVal;
        }
    }

    /**
     * pcElement is passed by reference, so whatever the native side stores into its slots is
     * visible to the caller afterwards; nMediaID arrives in the native parameter named
     * nPlayItemID.
     */
    public static int checkRetrieveElement(int nTitleNumber, String pcPlayListID,
                                           int nMediaID, String[] pcElement) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nReturnVal = pCheckRetrieveElement(nContextID, nTitleNumber, pcPlayListID,
                    nMediaID, pcElement);
            if (DEBUG) {
                BDJTrace.info("return " + nReturnVal + " " + "___" + "");
            }

            return nReturnVal;
        }
    }

    /**
     * Calls pGetAccessiblePlaylists, a separate native entry from the one behind
     * getTableOfAccessiblePlayLists; this class does not relate their results to each other.
     */
    public static String[] getAccessiblePlayLists(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String[] saPlayList = pGetAccessiblePlaylists(nContextID, nTitleNumber);
            if (DEBUG) {
                // Concatenating a String[] logs the array's type and identity hash, not its
                // elements.
                BDJTrace.info("return " + saPlayList + " " + "___" + "");
            }

            return saPlayList;
        }
    }

    /**
     * No null check is made, so callers get exactly what the native side returns.
     */
    public static String getCountryFromC() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String country = pGetCountryFromC(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + country + " " + "___" + "");
            }

            return country;
        }
    }

    /**
     * Fetches the ID through getCurrentDiscIdFromC, which takes and releases the native lock
     * itself, so the padding by StringUtil.toZeroPadString to length 32 runs outside the lock; the
     * result matches getDiscID(true) but is also logged when DEBUG is on.
     */
    public static String getCurrent32LengthDiscIDFromC() {
        String discID = StringUtil.toZeroPadString(getCurrentDiscIdFromC(),
                32);
        if (DEBUG) {
            BDJTrace.info("return " + discID + " " + "___" + "");
        }
        return discID;
    }

    public static String getCurrentDiscIdFromC() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String discID = pGetCurrentDiscIdFromC(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + discID + " " + "___" + "");
            }

            return discID;
        }
    }

    /**
     * The title number is handed back as the native int; nothing here checks it against
     * getTitleCountFromC or isValidTitleNumber.
     */
    public static int getCurrentTitleNumberFromC() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nTitleNumber = pGetCurrentTitleNumberFromC(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + nTitleNumber + " " + "___" + "");
            }

            return nTitleNumber;
        }
    }

    public static String getDefaultPlayListOfService(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String listName = pGetDefaultPlayListOfService(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + listName + " " + "___" + "");
            }

            return listName;
        }
    }

    /**
     * With zeroPadding false the native ID is returned untouched; with true it gets the same
     * 32-length padding as getCurrent32LengthDiscIDFromC, without that method's debug log.
     */
    public static String getDiscID(boolean zeroPadding) {
        String currentDiscIdFromC = getCurrentDiscIdFromC();
        if (zeroPadding) {
            return StringUtil.toZeroPadString(currentDiscIdFromC, 32);
        }
        return currentDiscIdFromC;
    }

    /**
     * The Java argument order, play item then playlist, matches the native order nPlayItemID,
     * pcPlayListID; the raw map is wrapped while the lock is still held, and each call builds a
     * new STNComponentTable.
     */
    public static STNComponentTable getEachComponentLengthFromC(int nPlayitem, String strPlaylist) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            HashMap hm = pGetEachComponentLengthFromC(nContextID, nPlayitem, strPlaylist);
            if (DEBUG) {
                // The map is appended twice to this line, so its toString text appears twice in
                // the log.
                BDJTrace.info(
                        "return " + hm + " " + "___" + "" + hm);
            }

            return new STNComponentTable(hm);
        }
    }

    /**
     * Returns the native int as is; this class never interprets it.
     */
    public static int getHRESULTValue() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nResult = pGetHRESULTValue(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + nResult + " " + "___" + "");
            }

            return nResult;
        }
    }

    /**
     * The native parameters are named differently: pszListName lands in nPlayitem, nPlayListItem
     * in nTitle, nComponentID in nComponentID and nIGType in nStreamdID, so match them by position
     * when changing either side.
     */
    public static String getLanguageFromC(String pszListName, int nPlayListItem,
                                          int nComponentID, int nIGType) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String language = pGetLanguageFromC(nContextID, pszListName, nPlayListItem,
                    nComponentID, nIGType);
            if (DEBUG) {
                BDJTrace.info("return " + language + " " + "___" + "");
            }

            return language;
        }
    }

    /**
     * nMode is forwarded unchanged; setMostFavourLanguageToC takes an nMode argument in the same
     * trailing position.
     */
    public static String getMostFavourLanguageFromC(int nMode) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String pbLan = pGetMostFavourLanguageFromC(nContextID, nMode);
            if (DEBUG) {
                BDJTrace.info("return " + pbLan + " " + "___" + "");
            }

            return pbLan;
        }
    }

    public static int getParentalLevelFromC() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nParentalLevel = pGetParentalLevelFromC(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + nParentalLevel + " " + "___" + "");
            }

            return nParentalLevel;
        }
    }

    /**
     * The playlist name string is passed as given; the count is computed entirely on the native
     * side.
     */
    public static int getPlayItemsLengthFromC(String strPlayListName) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nLen = pGetPlayItemsLengthFromC(nContextID, strPlayListName);
            if (DEBUG) {
                BDJTrace.info("return " + nLen + " " + "___" + "");
            }

            return nLen;
        }
    }

    /**
     * The rate comes back as the raw native int; this method does not map it onto the BDROM_FR_
     * constants.
     */
    public static int getPrimaryVideoFrameRate() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int frameRate = pGetPrimaryVideoFrameRate(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + frameRate + " " + "___" + "");
            }

            return frameRate;
        }
    }

    public static int getServiceTypeFromC(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nServiceType = pGetServiceTypeFromC(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + nServiceType + " " + "___" + "");
            }

            return nServiceType;
        }
    }

    /**
     * By position, strStreamName goes to native nPlayitem, nTitleID to nTitle, nPlayListItem to
     * the native parameter named nComponentID, and nComponentID to nStreamdID; getSubPathIdFromC
     * passes its arguments the same way.
     */
    public static int getStreamTypeFromC(String strStreamName, int nTitleID, int nPlayListItem,
                                         int nComponentID) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            // JNI binds natives by exact method name, so the spelling pGetStreamTypeFormC has to
            // stay unless the native symbol is renamed with it.
            int nStreamType = pGetStreamTypeFormC(nContextID, strStreamName, nTitleID,
                    nPlayListItem, nComponentID);
            if (DEBUG) {
                BDJTrace.info("return " + nStreamType + " " + "___" + "");
            }

            return nStreamType;
        }
    }

    /**
     * Same argument shape and positional mapping as getStreamTypeFromC, but bound to
     * pGetSubPathIdFromC.
     */
    public static int getSubPathIdFromC(String strStreamName, int nTitleID,
                                        int nPlayListItem, int nComponentID) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nValue = pGetSubPathIdFromC(nContextID, strStreamName, nTitleID, nPlayListItem,
                    nComponentID);
            if (DEBUG) {
                BDJTrace.info("return " + nValue + " " + "___" + "");
            }

            return nValue;
        }
    }

    /**
     * Backed by pGetTableOfAccessiblePlayLists rather than the native used by
     * getAccessiblePlayLists.
     */
    public static String[] getTableOfAccessiblePlayLists(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String[] saPlayListName = pGetTableOfAccessiblePlayLists(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + saPlayListName + " " + "___" + "");
            }

            return saPlayListName;
        }
    }

    public static int getTitleCountFromC() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int titleCount = pGetTitleCountFromC(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + titleCount + " " + "___" + "");
            }

            return titleCount;
        }
    }

    /**
     * The update time comes back as a native-formatted string; no parsing or conversion happens
     * here.
     */
    public static String getUpdateTimeFromC(String playListName) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String time = pGetUpdateTimeFromC(nContextID, playListName);
            if (DEBUG) {
                BDJTrace.info("return " + time + " " + "___" + "");
            }

            return time;
        }
    }

    public static boolean hasAutoStartPlayList(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean enableFlag = pHasAutoStartPlayList(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + enableFlag + " " + "___" + "");
            }

            return enableFlag;
        }
    }

    public static boolean isBDJTitle(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean isBDJTitle = pIsBDJTitle(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + isBDJTitle + " " + "___" + "");
            }

            return isBDJTitle;
        }

    }

    public static boolean isResumeStateAvailable() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean isAvailable = pIsResumeStateAvailable(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + isAvailable + " " + "___" + "");
            }

            return isAvailable;
        }
    }

    /**
     * Calls pIsTitleExist, while isValidTitleNumber calls pIsValidTitleNumber; the two checks are
     * answered by separate native entries.
     */
    public static boolean isTitleExist(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean isTitleExist = pIsTitleExist(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + isTitleExist + " " + "___" + "");
            }

            return isTitleExist;
        }

    }

    public static boolean isValidTitleNumber(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            boolean isValid = pIsValidTitleNumber(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + isValid + " " + "___" + "");
            }

            return isValid;
        }
    }

    /**
     * Unlike the other wrappers, this logs on entry instead of after the call and returns nothing,
     * so callers get no status back from the native side.
     */
    public static void notifyInvalidOnlineCertificate() {

        if (DEBUG) {
            BDJTrace.info("start" + " " + "===");
        }

        final long nContextID = MainXletContext.getNativeContextID();

        synchronized (MainXletContext.getNativeLock()) {

            pNotifyInvalidOnlineCertificate(nContextID);
        }
    }

    public static String retrieveTitleDetails(int nTitleNumber) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            String detail = pRetrieveTitleDetails(nContextID, nTitleNumber);
            if (DEBUG) {
                BDJTrace.info("return " + detail + " " + "___" + "");
            }

            return detail;
        }
    }

    /**
     * bAppReStart is forwarded as is, and the native int status is returned without
     * interpretation.
     */
    public static int sentSelectTitle(int nTitleNumber, boolean bAppReStart) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nReturnValue = pSentSelectTitle(nContextID, nTitleNumber, bAppReStart);
            if (DEBUG) {
                BDJTrace.info("return " + nReturnValue + " " + "___" + "");
            }

            return nReturnValue;
        }
    }

    /**
     * The byte array goes to the native side with no length or content checks in this class, so
     * its encoding is the caller's responsibility.
     */
    public static int setMostFavourLanguageToC(byte[] pszISO639Language, int nMode) {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int ret = pSetMostFavourLanguageToC(nContextID, pszISO639Language, nMode);
            if (DEBUG) {
                BDJTrace.info("return " + ret + " " + "___" + "");
            }

            return ret;
        }
    }

    /**
     * Returns the native int status unchanged.
     */
    public static int stopTitleOfPDVD() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int ret = pStopTitleOfPDVD(nContextID);
            if (DEBUG) {
                BDJTrace.info("return " + ret + " " + "___" + "");
            }

            return ret;
        }
    }

    /**
     * Logs the result with Integer.toHexString, which shows the two's-complement bits: a result of
     * 255 logs "Result = ff" and -1 logs "Result = ffffffff".
     */
    public static int stopPlayBack() {
        final long nContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            int nResult = pStopPlayBack(nContextID);
            if (DEBUG) {
                BDJTrace.info("Result = " + Integer.toHexString(nResult));
            }
            return nResult;
        }
    }

    // ------------------------- native methods -----------------
    private static native boolean pCheckDataCorrectness(long nContextID);

    /**
     * Each native takes the context ID first, then its wrapper's arguments; the JVM links them by
     * class and method name, and calling one with no bound implementation throws
     * UnsatisfiedLinkError.
     */
    private static native boolean pCheckPlayListAccessible(long nContextID, int nTitleNumber,
                                                           int nPlayListID);

    private static native int pCheckRetrieveElement(long nContextID, int nTitleNumber,
                                                    String pcPlayListID, int nPlayItemID, String[] pcElement);

    private static native String[] pGetAccessiblePlaylists(long nContextID, int nTitleNumber);

    private static native String pGetCountryFromC(long nContextID);

    private static native String pGetCurrentDiscIdFromC(long nContextID);

    private static native int pGetCurrentTitleNumberFromC(long nContextID);

    private static native String pGetDefaultPlayListOfService(long nContextID, int nTitleNumber);

    /**
     * Declared with a raw HashMap return type, so the key and value types are settled only by the
     * native side and by STNComponentTable.
     */
    private static native HashMap pGetEachComponentLengthFromC(long nContextID, int nPlayItemID,
                                                              String pcPlayListID);

    private static native int pGetHRESULTValue(long nContextID);

    private static native String pGetLanguageFromC(long nContextID, String nPlayitem, int nTitle,
                                                   int nComponentID, int nStreamdID);

    private static native String pGetMostFavourLanguageFromC(long nContextID, int nMode);

    private static native int pGetParentalLevelFromC(long nContextID);

    private static native int pGetPlayItemsLengthFromC(long nContextID, String strPlayListName);

    private static native int pGetPrimaryVideoFrameRate(long nContextID);

    private static native int pGetServiceTypeFromC(long nContextID, int nTitleNumber);

    private static native int pGetStreamTypeFormC(long nContextID, String nPlayitem, int nTitle,
                                                  int nComponentID, int nStreamdID);

    private static native int pGetSubPathIdFromC(long nContextID, String nPlayitem, int nTitle,
                                                 int nComponentID, int nStreamdID);

    private static native String[] pGetTableOfAccessiblePlayLists(long nContextID, int nTitleNumber);

    private static native int pGetTitleCountFromC(long nContextID);

    private static native String pGetUpdateTimeFromC(long nContextID, String pszListName);

    private static native boolean pHasAutoStartPlayList(long nContextID, int nTitleNumber);

    private static native boolean pIsBDJTitle(long nContextID, int nTitleNumber);

    private static native boolean pIsResumeStateAvailable(long nContextID);

    private static native boolean pIsTitleExist(long nContextID, int nTitleNumber);

    private static native boolean pIsValidTitleNumber(long nContextID, int nTitleNumber);

    /**
     * The only void native here; its wrapper has nothing to return or log afterwards.
     */
    private static native void pNotifyInvalidOnlineCertificate(long nContextID);

    private static native String pRetrieveTitleDetails(long nContextID, int nTitleNumber);

    private static native int pSentSelectTitle(long nContextID, int nTitleNumber,
                                               boolean bAppReStart);

    private static native int pSetMostFavourLanguageToC(long nContextID, byte[] pszISO639Language,
                                                        int nMode);

    private static native int pStopTitleOfPDVD(long nContextID);

    /**
     * Called only from stopPlayBack, whose hex logging is the one place a result is shown in base
     * 16.
     */
    private static native int pStopPlayBack(long nContextID);

}
