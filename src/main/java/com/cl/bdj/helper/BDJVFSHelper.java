/*
 * Wraps native disc and VFS services for BD-J code. Most public methods read the native context ID
 * and native lock from MainXletContext, then call the matching private native method while holding
 * that lock, so native calls from different threads run one at a time. Storage root paths are
 * fetched by initStorageRoot into a four-slot array guarded by its own monitor; getStorageRoot
 * returns null for every type until that has run. VerifyBUMF checks a manifest against a detached
 * signature using a root certificate from the native layer, and maps each outcome to a BUMF_*
 * code. returnToDiscPackage requests a VFS update with no manifest or signature, then restarts the
 * current title.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

import sun.security.util.DerInputStream;

public final class BDJVFSHelper {

    public static final int DISCTYPE_UNKNOWN = 0;

    /**
     * Each disc type is a distinct single bit, but getDiscTypeName matches exact values only, so a
     * combined value falls through to the default name.
     */
    public static final int DISCTYPE_DVDROM = 0x0040;

    public static final int DISCTYPE_DVDROMDL = 0x4000;

    public static final int DISCTYPE_BDROM = 0x10000;

    public static final int DISCTYPE_BDROMDL = 0x20000;

    public static final int DISCTYPE_BDR = 0x40000;

    public static final int DISCTYPE_BDRDL = 0x80000;

    public static final int DISCTYPE_BDRE = 0x100000;

    public static final int DISCTYPE_BDREDL = 0x200000;

    /**
     * Root types 1 to 4 map to slots 0 to 3 of m_StorageRoot; VFS_ROOTTYPE_UNKNOWN and any other
     * value resolve to null in getStorageRoot.
     */
    public static final int VFS_ROOTTYPE_UNKNOWN = -1;

    public static final int VFS_ROOTTYPE_VFS = 1;

    public static final int VFS_ROOTTYPE_ADA = 2;

    public static final int VFS_ROOTTYPE_BUDA = 3;

    public static final int VFS_ROOTTYPE_APPCACHE = 4;

    /**
     * Result codes of VerifyBUMF; BUMF_VERIFICATION_UNKNOWNFAIL is its starting value and is
     * returned when an exception escapes to its outer catch.
     */
    public static final int BUMF_VERIFICATION_SUCCESS = 0;

    public static final int BUMF_INVALID_SIGNATURE_NOT_EXIST = 1;

    public static final int BUMF_INVALID_SIGNATURE = 2;

    public static final int BUMF_INVALID_FORMAT = 3;

    public static final int BUMF_INVALID_CERTIFICATE = 4;

    public static final int BUMF_VERIFICATION_UNKNOWNFAIL = 5;

    /**
     * Only gates trace output; no behaviour depends on it.
     */
    private static boolean DEBUG = false;

    /**
     * Guards lazy creation of s_instance in getInstance; Lock, below, serializes
     * returnToDiscPackage calls.
     */
    private static Object InstanceLock = new Object();

    private static final Object Lock = new Object();

    /**
     * Example: 0x10000 gives "BDROM", while 0x30000 (BDROM and BDROMDL bits together) and
     * DISCTYPE_UNKNOWN both give "Unknown DiscType".
     */
    public static final String getDiscTypeName(int nDiscType) {
        String strDiscTypeName = null;
        switch (nDiscType) {
        case DISCTYPE_DVDROM: {
            strDiscTypeName = "DVD-ROM";
        }
            break;

        case DISCTYPE_DVDROMDL: {
            strDiscTypeName = "DVD-ROM DL";
        }
            break;

        case DISCTYPE_BDROM: {
            strDiscTypeName = "BDROM";
        }
            break;

        case DISCTYPE_BDROMDL: {
            strDiscTypeName = "BDROMDL";
        }
            break;

        case DISCTYPE_BDR: {
            strDiscTypeName = "BD-R";
        }
            break;

        case DISCTYPE_BDRDL: {
            strDiscTypeName = "BD-R DL";
        }
            break;

        case DISCTYPE_BDRE: {
            strDiscTypeName = "BD-RE";
        }
            break;

        case DISCTYPE_BDREDL: {
            strDiscTypeName = "BD-RE DL";
        }
            break;

        default: {
            strDiscTypeName = "Unknown DiscType";
        }
        }
        return strDiscTypeName;
    }

    /**
     * The instance is created on the first call inside InstanceLock, so threads racing on that
     * first call all receive the same object.
     */
    public static BDJVFSHelper getInstance() {
        synchronized (InstanceLock) {
            if (s_instance == null) {
                s_instance = new BDJVFSHelper();
            }
        }
        BDJVFSHelper Result = s_instance;

        if (DEBUG) {
            BDJTrace.info("return " + Result + " ___");
        }

        return Result;
    }

    /**
     * Holds one path per root type at index type minus one; the array itself is the monitor for
     * its contents and is never replaced, so that monitor stays stable.
     */
    private String[] m_StorageRoot;

    private static BDJVFSHelper s_instance = null;

    private BDJVFSHelper() {
        // Four slots, one per VFS_ROOTTYPE_* value; all stay null until initStorageRoot fills
        // them.
        m_StorageRoot = new String[4];
    }

    /**
     * Synchronized on the instance like requestVFSUpdating, so a cancel and a request never
     * overlap; the native lock is then taken inside, in the same order as requestVFSUpdating.
     */
    public synchronized boolean cancelVFSUpdating() {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean bVal = false;

        // The native lock is the one MainXletContext hands out, so this call is also serialized
        // against every other native call made under it.
        synchronized (NativeLock) {
            bVal = pCancelVFSUpdating(ContextID);
        }
        return bVal;
    }

    public boolean CheckIntegrity(String Clipfile) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean Result = false;

        synchronized (NativeLock) {
            Result = pCheckIntegrity(ContextID, Clipfile);

            if (DEBUG) {
                BDJTrace.info("return " + Result + " ___");
            }
        }

        return Result;
    }

    public byte[] getBURootCert() {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        byte[] Result = null;

        synchronized (NativeLock) {
            Result = pGetBURootCert(ContextID);

            if (DEBUG) {
                BDJTrace.info("return " + Result + " ___");
            }
        }

        return Result;
    }

    /**
     * The array from the native layer is passed straight through; its length and meaning per
     * storage are set by the native side.
     */
    public long[] getDataAreaInfo(int nStorage) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        long[] lData;
        synchronized (NativeLock) {
            lData = pGetDataAreaInfo(ContextID, nStorage);
        }
        return lData;
    }

    public String[] getDisabledClips() {
        long lContextID = MainXletContext.getNativeContextID();
        Object oLock = MainXletContext.getNativeLock();
        String[] bData;
        synchronized (oLock) {
            bData = pGetDisabledClips(lContextID);

            if (DEBUG) {
                BDJTrace.info("return " + bData + " ___");
            }
        }

        return bData;
    }

    public String[] getDiscInfo() {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        String[] Result = null;

        synchronized (NativeLock) {
            Result = pGetDiscInfo(ContextID);
        }

        if (DEBUG) {
            BDJTrace.info("Result = " + Result);
        }

        return Result;
    }

    public int getDiscType() {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        int nDiscType;

        synchronized (NativeLock) {
            nDiscType = pGetDiscType(ContextID);

            if (DEBUG) {
                BDJTrace.info("DiscType = " + getDiscTypeName(nDiscType));
            }
        }

        return nDiscType;
    }

    /**
     * Example: VFS_ROOTTYPE_BUDA (3) reads slot 2; VFS_ROOTTYPE_UNKNOWN hits the default branch
     * and returns null. Reading under the array's monitor keeps it consistent with a concurrent
     * initStorageRoot.
     */
    public String getStorageRoot(int nRootType) {
        String strRootPath = null;

        synchronized (m_StorageRoot) {
            switch (nRootType) {
            case VFS_ROOTTYPE_VFS: {
                strRootPath = m_StorageRoot[0];
            }
                break;

            case VFS_ROOTTYPE_ADA: {
                strRootPath = m_StorageRoot[1];
            }
                break;

            case VFS_ROOTTYPE_BUDA: {
                strRootPath = m_StorageRoot[2];
            }
                break;

            case VFS_ROOTTYPE_APPCACHE: {
                strRootPath = m_StorageRoot[3];
            }
                break;

            default: {
            }
                break;
            }
        }
        return strRootPath;
    }

    public int getVFSState() {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        int nCurState;

        synchronized (NativeLock) {
            nCurState = pGetVFSState(ContextID);
            if (DEBUG) {
                BDJTrace.info("Current State = " + nCurState);
            }
        }

        return nCurState;
    }

    /**
     * Queries the native layer once per root type and caches the paths. These native calls run
     * under the array's monitor instead of the native lock. The internal array itself is returned,
     * so a caller writing into it changes what getStorageRoot later returns.
     */
    public String[] initStorageRoot() {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized (m_StorageRoot) {
            m_StorageRoot[0] = pGetStorageRoot(ContextID, VFS_ROOTTYPE_VFS);
            m_StorageRoot[1] = pGetStorageRoot(ContextID, VFS_ROOTTYPE_ADA);
            m_StorageRoot[2] = pGetStorageRoot(ContextID, VFS_ROOTTYPE_BUDA);
            m_StorageRoot[3] = pGetStorageRoot(ContextID, VFS_ROOTTYPE_APPCACHE);
            return m_StorageRoot;
        }
    }

    /**
     * Returns false without calling native code whenever a current xlet context exists; the native
     * monitor is entered only when getCurrentContext returns null.
     */
    public boolean IOMonitorEnter(boolean bLock) {
        if (null != MainXletContext.getCurrentContext()) {
            return false;
        }

        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean bVal = false;

        synchronized (NativeLock) {
            bVal = pIOMonitorEnter(ContextID, bLock);
        }
        return bVal;
    }

    public boolean isClipEnable(String strFile) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean bVal = false;

        synchronized (NativeLock) {
            bVal = pIsClipEnable(ContextID, strFile);

            if (DEBUG) {
                BDJTrace.info("return " + bVal + " ___");
            }
        }
        return bVal;
    }

    /**
     * Lock order is the instance monitor first, then the native lock; cancelVFSUpdating uses the
     * same order.
     */
    public synchronized boolean requestVFSUpdating(String strBUMF, String strBUSF, boolean bInitRegs) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean bVal = false;

        synchronized (NativeLock) {
            bVal = pRequestVFSUpdating(ContextID, strBUMF, strBUSF, bInitRegs);

            if (DEBUG) {
                BDJTrace.info("return " + bVal + " ___");
            }
        }

        return bVal;
    }

    /**
     * Runs under the static Lock, so concurrent calls restart the title one after another rather
     * than interleaving their update and restart steps.
     */
    public void returnToDiscPackage(boolean bResetData) {
        if (DEBUG) {
            BDJTrace.info("start ===");
        }
        synchronized (Lock) {
            try {
                // Null manifest and signature with no register reset; the boolean result is not
                // checked, and the title restart below runs regardless.
                requestVFSUpdating(null, null, false);
                // The cast expects the service context of the current xlet context to be a
                // TitleContext; a ClassCastException or any other failure is caught below and
                // logged.
                TitleContext contextHandler = (TitleContext) ServiceContextFactory.getInstance()
                        .getServiceContext(MainXletContext.getCurrentContext());
                // Restarts the title that this context is already presenting, passing bResetData
                // through to the start call.
                contextHandler.start((Title) contextHandler.getService(), bResetData);
            } catch (Exception e) {
                BDJTrace.error(e.getMessage());
            } finally {
                BDJTrace.info("Restart title");
            }
        }
    }

    public boolean setClipState(String strClip, boolean bEnable) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();
        boolean Result = false;

        synchronized (NativeLock) {
            Result = pSetClipState(ContextID, strClip, bEnable);

            if (DEBUG) {
                BDJTrace.info("Result = " + Result);
            }
        }

        return Result;
    }

    /**
     * A negative native result is traced only when DEBUG is on and is never reported to the
     * caller.
     */
    public void setVFSState(int nState) {
        long ContextID = MainXletContext.getNativeContextID();
        Object NativeLock = MainXletContext.getNativeLock();

        synchronized (NativeLock) {
            int nRetVal = pSetVFSState(ContextID, nState);

            if (DEBUG && 0 > nRetVal) {
                BDJTrace.info("SetState to " + nState + " failed!");
            }
        }
    }

    /**
     * Checks run in a fixed order and return on the first failure: root certificate, signature
     * file presence, signature verification, then format. Example: an empty certificate gives 4
     * before any file is touched, and a valid signature outside an xlet context gives 0 without a
     * format check.
     */
    public int VerifyBUMF(String Manifestfile, String Signaturefile) {
        int eRet = BUMF_VERIFICATION_UNKNOWNFAIL;
        try {
            byte[] Certfile = getBURootCert();
            if ((null == Certfile) || (0 == Certfile.length)) {
                return BUMF_INVALID_CERTIFICATE;
            }
            // Any exception from converting the bytes is caught by the outer handler, giving
            // BUMF_VERIFICATION_UNKNOWNFAIL.
            X509Certificate BURootcertificate = JarAuthenication.byteArrayToX509Cert(Certfile);
            File BUSF = new File(Signaturefile);
            boolean bVerifyResult = false;
            // Only the signature file is tested for existence here; a missing manifest makes
            // verifyBUMF return false, which becomes BUMF_INVALID_SIGNATURE.
            if (BUSF.exists() == false) {
                return BUMF_INVALID_SIGNATURE_NOT_EXIST;
            } else {
                bVerifyResult = verifyBUMF(Manifestfile, Signaturefile, BURootcertificate);
            }

            if (bVerifyResult) {
                // The manifest format is only checked when running inside an xlet context
                if (null != MainXletContext.getCurrentContext()) {
                    bVerifyResult = BDJSecurityUtil.BUMFFormatChecker(Manifestfile);
                    if (bVerifyResult) {
                        eRet = BUMF_VERIFICATION_SUCCESS;
                    } else {
                        eRet = BUMF_INVALID_FORMAT;
                    }
                } else {
                    // Outside an xlet context the signature check alone decides success.
                    eRet = BUMF_VERIFICATION_SUCCESS;
                }
            } else {
                // verifyBUMF returns false both on a mismatch and on any exception it catches
                // itself, so all of those cases share this code.
                eRet = BUMF_INVALID_SIGNATURE;
            }
        } catch (Exception e) {
            // Only the stack trace is logged; eRet keeps its starting value,
            // BUMF_VERIFICATION_UNKNOWNFAIL.
            BDJTrace.printStack(e.getStackTrace());
        }
        return eRet;
    }

    /**
     * Each native method takes the context ID from MainXletContext as its first argument; every
     * call site in this class holds the native lock, except pGetStorageRoot in initStorageRoot.
     */
    private native boolean pCancelVFSUpdating(long lContextID);

    private native boolean pCheckIntegrity(long lContextId, String Clipfile);

    private native byte[] pGetBURootCert(long lContextId);

    private native long[] pGetDataAreaInfo(long lContextId, int nStorage);

    private native String[] pGetDisabledClips(long lContextID);

    private native String[] pGetDiscInfo(long lContextId);

    private native int pGetDiscType(long lContextId);

    private native String pGetStorageRoot(long lContextId, int nRootType);

    private native int pGetVFSState(long lContextId);

    private native boolean pIOMonitorEnter(long lContextId, boolean bLock);

    private native boolean pIsClipEnable(long lContextID, String strFile);

    private native boolean pRequestVFSUpdating(long lContextId, String strBUMF, String strBUSF,
            boolean bInitregisters);

    private native boolean pSetClipState(long lContextId, String strClip, boolean bEnable);

    private native int pSetVFSState(long lContextId, int nState);

    /**
     * Loads the whole signature file into one buffer, parses it as DER and returns the bits of the
     * BIT STRING it reads first. A parse error surfaces as an IOException, which verifyBUMF turns
     * into false.
     */
    private byte[] readSignature(String Signaturefile) throws IOException {
        byte[] toVerify = null;
        FileInputStream is = new FileInputStream(Signaturefile);
        toVerify = new byte[is.available()];
        is.read(toVerify);
        is.close();
        DerInputStream derInputStream = new DerInputStream(toVerify);
        derInputStream.reset();
        return derInputStream.getBitString();
    }

    /**
     * Returns true only when the signature matches the full manifest bytes under the certificate's
     * public key; every checked failure is logged and yields false rather than being thrown.
     */
    private boolean verifyBUMF(String Manifestfile, String Signaturefile,
            X509Certificate BURootcertificate) {
        boolean bVerifyResult = false;
        try {
            if (DEBUG) {
                BDJTrace.info(
                        "BUMF: " + Manifestfile + ", BUSF: " + Signaturefile);
            }

            // The algorithm name comes from the certificate's own signature algorithm, so the
            // manifest signature must use that same algorithm to verify.
            Signature verifyBUMF = Signature.getInstance(BURootcertificate.getSigAlgName());
            verifyBUMF.initVerify(BURootcertificate.getPublicKey());
            FileInputStream manifestIn = new FileInputStream(Manifestfile);
            byte[] raw = new byte[manifestIn.available()];
            manifestIn.read(raw);
            manifestIn.close();
            // The entire manifest is fed to the verifier in one update, so every byte of the file
            // is covered by the signature.
            verifyBUMF.update(raw);
            bVerifyResult = verifyBUMF.verify(readSignature(Signaturefile));

        } catch (NoSuchAlgorithmException e) {
            BDJTrace
                    .error("NoSuchAlgorithm Message: " + e.getMessage());
        } catch (InvalidKeyException ie) {
            BDJTrace.error("InvalidKey Message: " + ie.getMessage());
        } catch (FileNotFoundException fe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught before it;
            // Java rejects the reverse order as an unreachable catch.
            BDJTrace.error("FileNotFound Message: " + fe.getMessage());
        } catch (IOException ioe) {
            BDJTrace.error("IO Message: " + ioe.getMessage());
        } catch (SignatureException se) {
            BDJTrace.error("Signature Message: " + se.getMessage());
        }
        return bVerifyResult;
    }
}
