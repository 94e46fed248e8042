package com.cl.bdj.security;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;
import com.cl.bdj.xml.AssetInfo;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.CredentialInfo;
import com.cl.bdj.xml.FileAccess;
import com.cl.bdj.xml.XMLInformation;
import com.cl.bdj.xml.XMLSaxParse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dvb.application.AppID;

import sun.security.util.DerValue;
import sun.security.x509.CertificateIssuerName;

/**
 * Static checks for the binding unit manifest, permission request files and storage paths. The
 * private constructor keeps the class from being instantiated.
 */
public final class BDJSecurityUtil {

    /**
     * Read once when the class loads, so a later registry change does not switch tracing on or
     * off.
     */
    private static final boolean DEBUG = RegistryHelper.isTraceVFSManager();

    private static final BDJVFSHelper VFSHelper = BDJVFSHelper.getInstance();

    // the storage type will be used in the permission request file checking
    public static final int BUDAPerm = 1;

    /**
     * Storage selectors for getFilePermFromPRF. Any other value leaves both the credential list
     * and the root unset.
     */
    public static final int APDAPerm = 2;

    // the list store the BUDA files which are using first time.
    private static HashMap FileCheckingMap = new HashMap();

    // the list store the requested BUDA files during the BUMF validation
    private static HashMap RequestedFileCheckingMap = new HashMap();

    /**
     * Set through requestReloadFileCheckingMap. While false, initFileCheckingList leaves
     * FileCheckingMap unchanged. Both maps above key a virtual-package file name to its BUDA file
     * name.
     */
    private static boolean ReloadFileCheckingMap = false;

    // The format checker of the BUMF
    public static boolean BUMFFormatChecker(String bumffile) {
        BDJXMLHandler handler = new BDJXMLHandler();
        try {
            // A missing or unreadable file is caught below as IOException and makes the check
            // fail.
            FileInputStream is = new FileInputStream(bumffile);
            byte[] data;
            try {
                data = new byte[is.available()];
                is.read(data);
            } finally {
                is.close();
            }
            handler.parseXMLFile(data, true);
        } catch (java.io.IOException e) {
            return false;
        }

        if (RegistryHelper.isLogBDFeature())
            CUtil.outputDebugString("[LogBDFeature] The app has the Progressvie Playlist\n");

        // check the value of <root> attribute
        if ((null == handler.getRoot()) || !handler.getRoot().endsWith("manifest"))
            return false;

        // check the value of <nameSpace> attribute
        if ((null == handler.getNameSpace()) || !handler.getNameSpace().equalsIgnoreCase("urn:BDA:bdmv;manifest"))
            return false;

        // check the value of <orgID> attribute
        String orgID = handler.getOrgID();
        // "0x" plus 8 hex digits gives the required length of 10.
        if ((null == orgID) || !orgID.startsWith("0x") || (10 != orgID.length()))
            return false;

        // The prefix is dropped and the rest lowercased, so "0x0000ABCD" becomes "0000abcd". That
        // is the form the asset path prefix test below compares against.
        orgID = orgID.substring(2).toLowerCase();
        String[] DiscInfo = BDJVFSHelper.getInstance().getDiscInfo();
        if ((null == DiscInfo) || (DiscInfo.length < 1))
            return false;
        String DiscOrgID = DiscInfo[0];

        // Compared case-insensitively with the first entry of the disc info.
        if (!DiscOrgID.equalsIgnoreCase(orgID)) {
            if (DEBUG)
                BDJTrace.info("[BUMFFormatChecker]The value of <orgID> attribute (= "
                        + Long.parseLong(orgID, 16) + ")"
                        + "does not equal to the orgid of the current inserted disc(= "
                        + DiscOrgID + ").");
            return false;
        }

        // check the <discID> element
        String discID = handler.getDiscID();
        // "0x" plus 32 hex digits gives 34. Only the form is checked here, not the value against
        // the inserted disc.
        if ((null == discID) || !discID.startsWith("0x") || (34 != discID.length()))
            return false;

        // check the <Permission Request
        // File>(pathName/signature/validationResult/grantorCertificateHash)
        boolean passed = true;
        // Cleared first so entries from an earlier validation never mix with this manifest's
        // files.
        RequestedFileCheckingMap.clear();

        ArrayList AssetList = handler.getAssetInfoList();
        ArrayList CredentialInfos = handler.getBUMFCredentialList();
        MainXletContext currentContext = MainXletContext.getCurrentContext();

        // get credential from the BUDA of the local storage
        ArrayList BUCredInfos = currentContext.getCredentialInfo().getBUDACredentialList();

        AssetInfo element = null;
        CredentialInfo curCredInfo = null;
        CredentialInfo curBUCredInfo = null;
        String grantorHash = null;

        // Every asset must pass or the whole manifest fails. An empty asset list passes.
        for (int i = 0; i < AssetList.size(); i++) {
            // Don't do the signature check if the asset is in BDMV/STREAM
            // directory.
            passed = false;
            // the grantor hash of this asset's credential only, none when the manifest lists none
            grantorHash = null;
            element = (AssetInfo) AssetList.get(i);

            // Stream assets pass without a signature check and are never added to
            // RequestedFileCheckingMap, so they get no digest check on first use.
            if (-1 != element.m_VPFilename.indexOf("BDMV/STREAM/")) {
                passed = true;
                continue;
            } else {
                // (1)if the pathName begin with particular string value ”0x” +
                // <orgID>, the validationResult = true;
                if (element.m_BUDAFile.toLowerCase().startsWith(orgID)) {
                    passed = true;
                } else if (-1 != element.m_CredentialID) {
                    // (2)if the pathName has the credentialID attribute, verify
                    // the digest and signature by gatorCertificateHash
                    // and credential infomation.
                    for (int j = 0; j < CredentialInfos.size(); j++) {

                        curCredInfo = (CredentialInfo
                                )CredentialInfos.get(j);
                        // The first manifest credential with this ID supplies the grantor hash.
                        // With no match, grantorHash stays null and is still set on the BUDA
                        // credential below.
                        if (curCredInfo.m_credentialID == element.m_CredentialID) {
                            grantorHash = curCredInfo.m_grantorHash;
                            break;
                        }
                    }

                    // Only the first BUDA credential listing the file decides. An exception leaves
                    // passed false and the search moves on to the next credential.
                    for (int j = 0; j < BUCredInfos.size(); j++) {
                        curBUCredInfo = (CredentialInfo)BUCredInfos.get(j);

                        if (curBUCredInfo.m_FileList.contains(element.m_BUDAFile)) {
                            // set the grantorHash got from the BUMF to the
                            // BUDA file credential.
                            try {
                                curBUCredInfo.setGrantorHash(grantorHash);
                                // The hash is set before the reset and the verification, so the
                                // signature check sees the grantor hash from this manifest.
                                curBUCredInfo.resetDigest();

                                // always verify the permission request file
                                // within local storage.
                                passed = curBUCredInfo.verifySignature(currentContext
                                        .getXletOrgID(), currentContext
                                        .getAID(), currentContext);
                                break;
                            } catch (Exception e) {
                                BDJTrace.printStack(e.getStackTrace());

                            }
                        }
                    }
                }

                // (3)if the 2 cases above does not coincide, the
                // validationResult is false
                if (!passed) {
                    // Cleared on failure so initFileCheckingList cannot promote a partial list.
                    RequestedFileCheckingMap.clear();
                    return passed;
                }

                // insert the passed BUDA file to the map
                RequestedFileCheckingMap.put(element.m_VPFilename, element.m_BUDAFile);
            }
        }

        // Reaching this line means every asset passed, so the value is true.
        return passed;
    }

    // Check digest for the BUDA file
    public static boolean CheckFileIntegrity(String path) {
        // no need to check if FileCheckingMap is empty
        if (0 == FileCheckingMap.size())
            return true;

        boolean integrity = true;
        String VPFilePath;
        String BUDAFilePath;

        // Entries matched by the path are removed as they are found, so each file's digest is
        // checked only once. Removing through the iterator avoids ConcurrentModificationException.
        Iterator iter = FileCheckingMap.keySet().iterator();
        while (iter.hasNext()) {
            VPFilePath = iter.next().toString();
            BUDAFilePath = FileCheckingMap.get(VPFilePath).toString();

            // This is a substring match on either name. Several entries can match one path, and
            // each match checks that path again.
            if ((-1 != path.indexOf(VPFilePath)) || (-1 != path.indexOf(BUDAFilePath))) {
                if (DEBUG)
                    BDJTrace.info("<" + path + "> is used first time");

                iter.remove();

                // Check the digest for the first using BUDA file.
                integrity &= VFSHelper.CheckIntegrity(path);
            }
        }

        // One failure drops all pending checks and returns to the disc package.
        if (!integrity) {
            if (DEBUG)
                BDJTrace.info("CheckIntergrity Fail:<" + path + ">, returnToDiscPackage");
            FileCheckingMap.clear();
            VFSHelper.returnToDiscPackage(true);
        }

        return integrity;
    }

    /**
     * check whether the application has the right perm for specific file
     * 
     * @param appID
     *            the AppID in the BD-J application.
     * @param szPermFilePath
     *            target file path who application wants to read/write.
     * @param appWantToRead
     *            read flag indicates whether application wants to read.
     * @param appWantToWrite
     *            write flag indicates whether application wants to write.
     * @return return the permission via boolean value, first element indicates
     *         whether the file is listed, second element indicates whether
     *         the access is granted.
     */
    public static boolean[] checkFilePermissionInAPDA(AppID appID, String szPermFilePath,
            boolean appWantToRead, boolean appWantToWrite) {
        // Backslashes become '/' and dot segments are resolved before the prefix tests, so
        // "x/../y" is judged as "y".
        szPermFilePath = removeDotSegments(szPermFilePath.replace('\\', '/'));
        // One leading and one trailing separator are removed, giving the relative form that the
        // root prefix is compared with.
        if (szPermFilePath.startsWith(File.separator))
            szPermFilePath = szPermFilePath.substring(1);
        if (szPermFilePath.endsWith(File.separator))
            szPermFilePath = szPermFilePath.substring(0, szPermFilePath.length() - 1);

        // Only the first segment of the persistent root is used, and only its length matters
        // below.
        String APDARoot = StringUtil.split(
                System.getProperty("dvb.persistent.root"), File.separator)[0];

        // first,access read check; next,access write check
        if (true == appWantToRead) {
            // The path must reach past the root and one separator. The rest is the name looked up
            // in the credential file lists, e.g. root "ada" and path "ada/x/f" give "x/f".
            if (szPermFilePath.length() > APDARoot.length() + 1) {
                return getFilePermFromPRF(APDAPerm, appID.getOID(), appID.getAID(),
                        szPermFilePath.substring(APDARoot.length() + 1), "read");
            }
        } else if (true == appWantToWrite) {
            if (szPermFilePath.length() > APDARoot.length() + 1) {
                return getFilePermFromPRF(APDAPerm, appID.getOID(), appID.getAID(),
                        szPermFilePath.substring(APDARoot.length() + 1), "write");
            }
        }

        return new boolean[] { false, false };
    }

    /**
     * the API to check whether the application has right permission to the
     * specific BUDA area
     * 
     * @param appID
     *            the AppID in the BD-J application.
     * @param szPermFilePath
     *            target file path who application wants to read/write.
     * @param appWantToRead
     *            read flag indicates whether application wants to read.
     * @param appWantToWrite
     *            write flag indicates whether application wants to write.
     * @return true if the requested access is permitted.
     */
    public static boolean checkFilePermissionInBUDA(AppID appID, String szPermFilePath,
            boolean appWantToRead, boolean appWantToWrite) {
        szPermFilePath = removeDotSegments(szPermFilePath.replace('\\', '/'));
        if (szPermFilePath.startsWith(File.separator))
            szPermFilePath = szPermFilePath.substring(1);
        if (szPermFilePath.endsWith(File.separator))
            szPermFilePath = szPermFilePath.substring(0, szPermFilePath.length() - 1);

        // The first character is dropped so the root matches paths whose leading separator was
        // removed above.
        String BUDARoot = StringUtil.makePathPretty(
                System.getProperty("bluray.bindingunit.root")).substring(1);

        // acquire OrgFullpath and DiscFullPath
        String[] DiscInfo = BDJVFSHelper.getInstance().getDiscInfo();
        if ((null == DiscInfo) || (DiscInfo.length < 1))
            return false;
        String OrgDep = DiscInfo[0];
        String DiscId = BDJTitleInfoHelper.getCurrent32LengthDiscIDFromC();
        // Prefixes for the full disc ID path and its three shorter ancestors.
        String[] DiscDep = getDiscDependentDir(OrgDep, DiscId);

        // first,access read check; next,access write check
        if (true == appWantToRead) {
            // if the file or directory is in the BUDA directory, and below the
            // path of current title XOrgId directory or the current title's
            // discId directories, it is permission to read.
            for (int i = 0; i < 4; i++) {
                // Any path under one of the disc ID directories is readable without a credential.
                if (true == szPermFilePath.startsWith(BUDARoot + File.separator + DiscDep[i]))
                    return true;
            }

            // [BD-J spec part 3-1 5.7]BD-ROM title can read all content below
            // directory xorgfullpath, so in bindingunit directory.
            if (true == szPermFilePath.startsWith(BUDARoot + File.separator + OrgDep))
                return true;
            // [BD-J spec part 3-1 5.7]BD-ROM title is allow to list the content
            // in bindingunit directory.
            if (true == BUDARoot.startsWith(szPermFilePath))
                return true;

            // Outside those areas, only a credential listing the file can grant read. Element [1]
            // is the grant.
            if (szPermFilePath.length() > BUDARoot.length() + 1) {
                boolean[] filePerm = getFilePermFromPRF(BUDAPerm, appID.getOID(), appID.getAID(),
                        szPermFilePath.substring(BUDARoot.length() + 1), "read");
                return filePerm[1];
            }
        } else if (true == appWantToWrite) {
            // [BD-J spec Part 3-1, Section 5.7] BD-ROM title shall not directly
            // create or overwrite bumf.xml and bumf.sf!
            String DiscDepDir = OrgDep + File.separator
                    + new BigInteger(DiscId, 16).toString(16) + File.separator;
            // Tested before the writable prefixes below, so it overrides them. The path is
            // lowercased first, so "BUMF.XML" is caught too. Refusal is a thrown
            // SecurityException, not a false return.
            if (szPermFilePath.toLowerCase().endsWith(DiscDepDir + "bumf.xml")
                    || szPermFilePath.toLowerCase().endsWith(DiscDepDir + "bumf.sf")) {
                throw new SecurityException("Application shall not be able to "
                        + "directly create or overwrite <" + DiscDepDir
                        + "bumf.xml and bumf.sf>!(Spec Part 3-1, Section 5.7)\n");
            }

            // files below the current disc's discId directories are writable.
            for (int i = 0; i < 4; i++) {
                if (true == szPermFilePath.startsWith(BUDARoot + File.separator + DiscDep[i])) {
                    return true;
                }
            }

            // [BD-J spec part 3-1 5.7]BD-ROM title can write all content below
            // directory xorgfullpath, so in bindingunit directory.
            if (true == szPermFilePath.startsWith(BUDARoot + File.separator + OrgDep))
                return true;

            if (szPermFilePath.length() > BUDARoot.length() + 1) {
                boolean[] filePerm = getFilePermFromPRF(BUDAPerm, appID.getOID(), appID.getAID(),
                        szPermFilePath.substring(BUDARoot.length() + 1), "write");
                return filePerm[1];
            }
        }

        return false;
    }

    /**
     * Create the directories given by the file paths in the credential list.
     */
    public static void createCredentialDir(List credentialList) {
        // Each listed path itself becomes a directory, including its last segment. Results of
        // mkdirs are ignored.
        Iterator it = credentialList.iterator();
        while (it.hasNext()) {
            FileAccess fileInCredential = (FileAccess)it.next();
            String fullPath = fileInCredential.m_szFilePath;

            File oCredentialFile = new File(fullPath);
            oCredentialFile.mkdirs();
        }
    }

    /**
     * DiscId needs at least 32 hex digits; shorter input throws StringIndexOutOfBoundsException.
     * Each group of 8 is reparsed to drop its leading zeros. With
     * "0000000A000000FF0000001000000001" and org "o", the result is [0]="o/a/ff/10/1",
     * [1]="o/a/ff/10", [2]="o/a/ff" and [3]="o/a".
     */
    public static String[] getDiscDependentDir(String OrgDep, String DiscId) {
        String[] subDiscId = new String[4];
        String[] DiscDep = new String[4];

        for (int i = 0; i < 4; i++) {
            subDiscId[i] = Long.toHexString(Long.parseLong(DiscId.substring(i * 8, (i + 1) * 8),
                    16));
        }
        for (int i = 0; i < 4; i++) {
            DiscDep[i] = OrgDep;
            for (int j = 0; j < 4 - i; j++) {
                DiscDep[i] = DiscDep[i] + File.separator + subDiscId[j];
            }
        }
        return DiscDep;
    }

    /**
     * get file access permission from the permission request file. it is used
     * not only to read the file, but also to create the file's parent
     * directory if it does not exist.
     * 
     * @param storageType
     *            the permission request file storage type.
     * @param OrgID
     *            the Org ID in the BD-J application.
     * @param AppID
     *            the App ID in the BD-J application.
     * @param filename
     *            the filepath which application wants to read.
     * @param action
     *            the action which application wants to perform on the file. it
     *            can be read and write.
     * @return first element indicates whether the file is listed, second
     *         element indicates whether the access is granted.
     */
    public static boolean[] getFilePermFromPRF(int storageType, int OrgID, int AppID,
            String filename, String action) {
        if (DEBUG)
            BDJTrace.info("StorageType(" + storageType + "),OrgID(" + OrgID + "),AppID(" + AppID
                    + "),File(" + filename + "),Action(" + action + ")");

        // [0] means listed and [1] means granted. The result stays {false, false} when there is no
        // context or no handler.
        boolean[] result = { false, false };

        MainXletContext currentContext = MainXletContext.getCurrentContext();
        if (null == currentContext) {
            BDJTrace.info("Current Context is null");
            return result;
        }

        BDJXMLHandler handler = currentContext.getCredentialInfo();
        if (null == handler)
            return result;

        String Root = null;
        CredentialInfo element = null;
        ArrayList CredentialInfos = null;

        switch (storageType) {
        // acquire permission request file in local storage.
        case BUDAPerm:
            CredentialInfos = handler.getBUDACredentialList();
            Root = System.getProperty("bluray.bindingunit.root");
            break;
        // acquire permission request file in local storage.
        case APDAPerm:
            CredentialInfos = handler.getAPDACredentialList();
            Root = System.getProperty("dvb.persistent.root");
            break;
        default:
            break;
        }

        // the process of checking the permission request file is as follow.
        String OrgId = handler.getOrgID().substring(2);
        if (null == OrgId)
            return result;

        // both as 8 hex digits: the file may write the leading zeros
        if (!StringUtil.toZeroPadString(Integer.toHexString(currentContext.getXletOrgID()), 8)
                .equals(StringUtil.toZeroPadString(OrgId, 8))) {
            if (DEBUG)
                BDJTrace.info("The orgid within Permission Request "
                        + "File is not equal to the xlet organization id of "
                        + "current inserted disc");
            return result;
        }

        ArrayList filelist = null;

        boolean right = false;

        // The read and write lists are indexed in step with the file list. Names are compared
        // case-insensitively.
        for (int i = 0; i < CredentialInfos.size(); i++) {
            element = (CredentialInfo)CredentialInfos.get(i);
            filelist = element.m_FileList;
            for (int j = 0; j < filelist.size(); j++) {
                if (filename.equalsIgnoreCase((String)filelist.get(j))) {
                    result[0] = true;
                    if (action.equalsIgnoreCase("read")
                            && "true".equalsIgnoreCase((String)element.m_ReadPermList.get(j))) {
                        right = true;
                    } else if (action.equalsIgnoreCase("write")
                            && "true".equalsIgnoreCase((String)element.m_WritePermList.get(j))) {
                        right = true;
                    }

                    // A permission flag alone does not grant access. The signature must also
                    // verify, and an exception counts as denial.
                    if (true == right) {
                        try {
                            element.resetDigest();
                            right = element.verifySignature(OrgID, AppID, currentContext);
                        } catch (Exception e) {
                            right = false;
                            BDJTrace.printStack(e.getStackTrace());
                        }
                    }
                    // Stops at the first listing within this credential. Later credentials are
                    // still searched.
                    break;
                }
            }
        }

        result[1] = right;

        // if access is granted, create the parent directory of the file when
        // it does not exist.
        File necessaryDir = new File(Root + filename).getParentFile();

        // The directory is created only on a grant, for read as well as write.
        if ((true == right) && (false == necessaryDir.exists())) {
            necessaryDir.mkdirs();
        }

        return result;

    }

    /**
     * get Hex format digest String
     * 
     * @param data
     *            The byte array
     * @param digestAlg
     *            The algorithm used to get digest, such as "SHA1"
     * @return The hex format string
     */
    public static String getHexFormDigest(byte[] data, String digestAlg) {
        // Null or empty data gives null rather than the digest of no bytes.
        if ((null == data) || (0 == data.length))
            return null;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(digestAlg);
        } catch (NoSuchAlgorithmException e) {
            BDJTrace.printStack(e.getStackTrace());
        }

        return StringUtil.BinaryToHexString(md.digest(data));
    }

    public static int getPathRootType(String path) {

        // Order matters: a path under more than one root gets the first matching type. The method
        // returns 4 when the path is under none of the three roots.
        if (path.startsWith(VFSHelper.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS))) {
            return BDJVFSHelper.VFS_ROOTTYPE_VFS;
        }
        if (path.startsWith(VFSHelper.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA))) {
            return BDJVFSHelper.VFS_ROOTTYPE_ADA;
        }
        if (path.startsWith(VFSHelper.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA))) {
            return BDJVFSHelper.VFS_ROOTTYPE_BUDA;
        }
        return 4;
    }

    /**
     * Get the permission request file data from the byte data
     * 
     * @param data
     *            The data which represents a permission request file
     * @return The <code>XMLInformation</code> containing the data
     */
    public static XMLInformation getPermReqFileData(byte[] data) {
        XMLInformation oXMLInformation = null;
        if ((null == data) || (0 == data.length)) {
            return null;
        }

        XMLSaxParse oXMLParse = new XMLSaxParse(new ByteArrayInputStream(data));

        oXMLInformation = oXMLParse.m_oXMLInformation;

        return oXMLInformation;
    }

    public static String getPermReqFilePath(int nOrgID, int nAppID) {
        String szCacheBase = AppsDatabaseHelper.getAppJarCacheBase(nOrgID, nAppID);

        String szAppBaseDirectory = AppsDatabaseHelper.getAppBaseDirectory(nOrgID, nAppID)
                + File.separatorChar;

        String szInitialclassName = AppsDatabaseHelper.getAppClassname(nOrgID, nAppID);

        String[] aszInitialClassArray = StringUtil.split(szInitialclassName, '.');

        for (int i = 0; i < aszInitialClassArray.length - 1; i++) {
            szAppBaseDirectory += aszInitialClassArray[i] + File.separatorChar;
        }

        // For example, class "com.x.Main" with base directory "d" gives cache base +
        // "d/com/x/bluray.Main.perm". The bluray name is preferred over the dvb one, and null
        // means neither exists.
        String szInitialClassBlurayPRFPath = szCacheBase + szAppBaseDirectory + "bluray."
                + aszInitialClassArray[aszInitialClassArray.length - 1] + ".perm";

        String szInitialClassDvbPRFPath = szCacheBase + szAppBaseDirectory + "dvb."
                + aszInitialClassArray[aszInitialClassArray.length - 1] + ".perm";

        if (true == new File(szInitialClassBlurayPRFPath).exists()) {
            return szInitialClassBlurayPRFPath;
        } else if (true == new File(szInitialClassDvbPRFPath).exists()) {
            return szInitialClassDvbPRFPath;
        } else {
            return null;
        }
    }

    public static String getPermRootCertDigest(String szSignature, String szCertChainField,
            MainXletContext currentContext) {
        String szPermCertDigest = null;

        String appCacheBase = AppsDatabaseHelper.getAppCacheBase();
        String baseDirectory = AppsDatabaseHelper.getAppBaseDirectory(currentContext
                .getXletOrgID(), currentContext.getAID());
        // The first five characters of the base directory name the JAR.
        String szJarPath = appCacheBase + baseDirectory.substring(0, 5) + ".jar";

        JarFile oJar = null;
        InputStream rsaInputStream = null;
        Collection oCertCollect = null;
        CertificateFactory x509factory = null;
        Object[] cert = null;
        X509Certificate[] aoRSACertArray;

        try {
            oJar = new JarFile(szJarPath);
            JarEntry rsaEntry = (JarEntry)oJar.getEntry("META-INF/SIG-BD00.RSA");
            rsaInputStream = oJar.getInputStream(rsaEntry);
            x509factory = CertificateFactory.getInstance("X509");

            // Reads every certificate in the signature block, not just the signer's.
            oCertCollect = x509factory.generateCertificates(rsaInputStream);
            cert = oCertCollect.toArray(new X509Certificate[0]);
            aoRSACertArray = (X509Certificate[])cert;

            // get the CA cert
            byte[] abyCertChain = getCertChainField(szCertChainField);
            // The chain field holds a DER value, and its content is read as an issuer name that
            // starts the walk.
            DerValue value = new DerValue(abyCertChain);
            CertificateIssuerName oIssuerName = new CertificateIssuerName(value.getData());
            X509Certificate rootCert = null;
            String issuerName = oIssuerName.toString();
            // Walks from issuer to issuer. Each certificate whose subject equals the current
            // issuer name becomes rootCert, and the search restarts from the first certificate.
            // The walk ends at a self-signed certificate, which matches itself again, or when no
            // certificate has the current issuer as its subject.
            for (int i = 0; i < aoRSACertArray.length; i++) {
                String szCertName = aoRSACertArray[i].getSubjectX500Principal().toString();
                if (issuerName.equals(szCertName)) {
                    if (aoRSACertArray[i].equals(rootCert))
                        break;
                    issuerName = aoRSACertArray[i].getIssuerX500Principal().toString();
                    rootCert = aoRSACertArray[i];
                    // restart the search from the first certificate
                    i = -1;
                }
            }
            
            // no certificate in the JAR is the issuer named: no digest
            if (null != rootCert)
                szPermCertDigest = getHexFormDigest(rootCert.getEncoded(), "SHA1");
        } catch (IOException e) {
            BDJTrace.printStack(e.getStackTrace());
        } catch (CertificateException e) {
            BDJTrace.printStack(e.getStackTrace());
        }

        // Null when the JAR or the certificates cannot be read, or when no issuer matched.
        return szPermCertDigest;
    }

    public static String getSignatureBlockFile(int nOrgID, int nAppID) {
        String szCacheBase = AppsDatabaseHelper.getAppJarCacheBase(nOrgID, nAppID);
        String szAppBaseDirectory = AppsDatabaseHelper.getAppBaseDirectory(nOrgID, nAppID);
        String RootDir = szCacheBase
                + StringUtil.split(szAppBaseDirectory, File.separator)[0] + File.separator
                + "META-INF";
        File rootDir = new File(RootDir);
        String path = null;
        // list() gives null when the path is not a readable directory.
        if ((null != rootDir) && (null != rootDir.list())) {
            String[] files = rootDir.list();
            for (int i = 0; i < files.length; i++) {
                path = files[i].toUpperCase();
                // Estimate if the file is a signature file block
                if ((12 == path.length()) && path.startsWith("SIG-BD") && path.endsWith(".RSA")) {
                    return RootDir + File.separator + path;
                }
            }
        }

        return null;
    }

    public static void initFileCheckingList() {
        // The flag is not cleared here. A second call with no new validation copies the now empty
        // request map and so empties FileCheckingMap.
        if (!ReloadFileCheckingMap)
            return;

        FileCheckingMap.clear();

        FileCheckingMap.putAll(RequestedFileCheckingMap);
        RequestedFileCheckingMap.clear();
    }

    public static void clearRequestedFileCheckingMap() {
        RequestedFileCheckingMap.clear();
    }

    public static boolean isAppIDSignedRange(int appID) {
        // 0 to 0x3FFF is unsigned and 0x4000 to 0x7FFF is signed. Any other value, including a
        // negative one, throws SecurityException.
        if (0 <= appID && appID <= 16383) {
            return false;
        }
        if (16384 <= appID && appID <= 32767) {
            return true;
        }

        throw new SecurityException();
    }

    /**
     * If the value is set to "true", the replication of the FileCheckingMap's
     * data is occurred when the "initFileCheckingList" method is called. After
     * replication, the RequestedFileCheckingMap map will be cleared.
     */
    public static void requestReloadFileCheckingMap(boolean flag) {
        ReloadFileCheckingMap = flag;
    }

    public static String translateToCredentialPath(String filePath) {
        String strAPDA = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA);
        String strBUDA = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);
        String strStorageRoot = null;
        int StorageType = BDJVFSHelper.VFS_ROOTTYPE_VFS;
        if (null != strAPDA && filePath.startsWith(strAPDA)) {
            StorageType = BDJVFSHelper.VFS_ROOTTYPE_ADA;
            strStorageRoot = strAPDA;
        }

        // Tested after APDA, so BUDA wins when both roots are prefixes of the path.
        if (null != strBUDA && filePath.startsWith(strBUDA)) {
            StorageType = BDJVFSHelper.VFS_ROOTTYPE_BUDA;
            strStorageRoot = strBUDA;
        }

        if (strStorageRoot == null) {
            return null;
        }

        // Defaults to the current application's root certificate digest. A credential listing this
        // file replaces it with its grantor's digest.
        String strCredent = BDJAppManager.getInstance().getCurrentHexRootCertDigest();
        if (strCredent == null) {
            return null;
        }

        if (BDJVFSHelper.VFS_ROOTTYPE_VFS != StorageType) {
            try {
                // Failures in the lookup are ignored and the default digest is kept.
                String credentialDigest = findCredentialDigest(StorageType, strStorageRoot,
                        filePath);
                if (null != credentialDigest) {
                    if (RegistryHelper.isLogBDFeature()) {
                        if (!strCredent.equals(credentialDigest)) {
                            CUtil.outputDebugString("Use Other BDJ-Title's Application Data Area\n");
                        }
                    }

                    strCredent = credentialDigest;
                }
            } catch (Exception e) {

            }

        }
        String strTempFilePath = null;
        try {
            strTempFilePath = filePath.substring(strStorageRoot.length());
        } catch (Exception e) {
            return null;
        }

        // For example, root "/buda", digest "ab12" and path "/buda/x/f" give "/buda/ab12/x/f"
        // before the path is made pretty.
        strTempFilePath = strStorageRoot + File.separator + strCredent + strTempFilePath;

        // make path pretty
        String normalFilePath = StringUtil.makePathPretty(strTempFilePath);

        return normalFilePath;
    }

    /**
     * Find the digest of the grantor certificate of the credential which
     * lists the accessed file.
     * 
     * @param StorageType
     *            2 for APDA, otherwise BUDA
     * @param StorageRoot
     *            the storage root path
     * @param toAccessPath
     *            combine the file list in the credential.
     * @return the hex SHA1 digest of the grantor certificate, or null
     * @throws Exception
     *             if the digest cannot be computed
     */
    private static String findCredentialDigest(int StorageType, String StorageRoot,
            String toAccessPath) throws Exception {
        MainXletContext context = MainXletContext.getCurrentContext();
        if (null == context) {
            if (DEBUG)
                BDJTrace.info("context is null");
            return null;
        }

        ArrayList credentialList = null;
        BDJXMLHandler credentialInfo = context.getCredentialInfo();
        if (credentialInfo == null) {
            return null;
        }

        try {
            if (BDJVFSHelper.VFS_ROOTTYPE_ADA == StorageType) {
                credentialList = credentialInfo.getAPDACredentialList();
            } else {
                credentialList = credentialInfo.getBUDACredentialList();
            }
        } catch (Exception e) {
            BDJTrace.printStack(e.getStackTrace());
            return null;
        }

        if (credentialList == null) {
            return null;
        }

        String root = StorageRoot;
        // The separator is added so root plus listed name forms a full path. The match is exact
        // and case-sensitive.
        if (!root.endsWith(File.separator)) {
            root = root + File.separator;
        }

        for (int i = 0; i < credentialList.size(); i++) {
            CredentialInfo info = (CredentialInfo)credentialList.get(i);
            for (int j = 0; j < info.m_FileList.size(); j++) {
                if (toAccessPath.equals(root + info.m_FileList.get(j))) {

                    // The first listing decides. A missing grantor certificate gives null without
                    // searching further.
                    X509Certificate cert = info.getGrantorCertificate(context);
                    if (cert == null) {
                        return null;
                    }
                    byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
                    return StringUtil.BinaryToHexString(digest);
                }
            }
        }

        return null;
    }

    /**
     * Decode the Base64 encoded certificate chain field.
     * 
     * @param szCertChainField
     *            the Base64 encoded field
     * @return the decoded bytes
     * @throws IOException
     *             if decoding fails
     */
    private static byte[] getCertChainField(String szCertChainField) throws IOException {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet. Bad
        // padding throws IllegalArgumentException.
        return Base64.getMimeDecoder().decode(szCertChainField);
    }

    /**
     * Resolve "." and ".." segments of a '/' separated path and collapse
     * repeated separators.
     */
    private static String removeDotSegments(String path) {
        ArrayList segments = new ArrayList();
        int start = 0;
        // Running until start equals the length lets the last segment be read. A path ending in
        // '/' then yields an empty segment, which is skipped.
        while (start <= path.length()) {
            int end = path.indexOf('/', start);
            if (-1 == end)
                end = path.length();
            String segment = path.substring(start, end);
            // ".." removes the previous segment only when one exists and is not itself "..".
            // Otherwise it is kept, so "a/../../b" becomes "../b".
            if ("..".equals(segment) && !segments.isEmpty()
                    && !"..".equals(segments.get(segments.size() - 1))) {
                segments.remove(segments.size() - 1);
            } else if (!"".equals(segment) && !".".equals(segment)) {
                segments.add(segment);
            }
            start = end + 1;
        }

        StringBuffer result = new StringBuffer();
        // A leading '/' is kept and a trailing one dropped, so "a/./b//../c/" gives "a/c".
        if (path.startsWith("/"))
            result.append('/');
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0)
                result.append('/');
            result.append((String)segments.get(i));
        }
        return result.toString();
    }

    private BDJSecurityUtil() {
    }
}
