/*
 * Handles virtual file system requests: enabling and disabling clips, listing disabled clips,
 * reading the VFS state, and asking for a binding unit update or cancelling a pending one. Each
 * method normalises paths where needed and passes the work to one shared BDJVFSHelper. Callers get
 * the instance only through getInstance, which checks a VFSPermission first. In requestUpdating
 * the current state decides what happens. UPDATING is refused. In PREPARING or PREPARED, naming
 * the manifest and signature already stored for this organisation and disc cancels the pending
 * update. Any other request verifies the manifest and then asks the helper to update.
 */
package org.bluray.vfs;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.io.File;

public class VFSManager {

	/**
	 * These values are compared with the raw state that the helper returns, and getState passes
	 * that state to the caller unchanged.
	 */
	public static final int PREPARING = 2;
	public static final int PREPARED = 3;
	public static final int STABLE = 1;
	public static final int UPDATING = 4;
	private static final String BUMF_FILE_NAME = "bumf.xml";
	private static final String BUSF_FILE_NAME = "bumf.sf";
	/**
	 * Resolved once at class load. The current manifest and signature paths are built as
	 * BUDARoot/orgID-in-hex/discID/file name.
	 */
	private static final String BUDARoot = BDJVFSHelper.getInstance().getStorageRoot(
			BDJVFSHelper.VFS_ROOTTYPE_BUDA);
	private static final boolean DEBUG = RegistryHelper.isTraceVFSManager();

	public static VFSManager getInstance() throws SecurityException,
			UnsupportedOperationException {
		// The permission is checked on every call, even after the singleton exists. A
		// SecurityException is rethrown unchanged.
		VFSPermission perm = new VFSPermission("VFSPermission");
		try {
			BDJSecurityManager.getInstance().checkPermission(perm);
		} catch (SecurityException se) {
			throw se;
		}
		// Creating the instance under InstanceLock means two first calls at the same time still
		// produce one instance.
		synchronized (InstanceLock) {
			if (null == s_instance) {
				s_instance = new VFSManager();
			}
		}
		return s_instance;
	}

	private static Object InstanceLock = new Object();
	private static VFSManager s_instance;

	private BDJVFSHelper m_vfsHelper = null;

	protected VFSManager() {
		m_vfsHelper = BDJVFSHelper.getInstance();
	}

	public boolean disableClip(String streamfile) {

		// The path is made pretty first and then translated to its credential form, which is the
		// form the helper expects.
		String filepath = StringUtil.makePathPretty(streamfile);
		filepath = BDJSecurityUtil.translateToCredentialPath(filepath);
		boolean result = m_vfsHelper.setClipState(filepath, false);
		if (DEBUG) {
			BDJTrace.info("File(" + filepath + "), result = " + result);
		}
		return result;
	}

	public boolean enableClip(String streamfile) {

		String filepath = StringUtil.makePathPretty(streamfile);
		filepath = BDJSecurityUtil.translateToCredentialPath(filepath);
		boolean result = m_vfsHelper.setClipState(filepath, true);
		if (DEBUG) {
			BDJTrace.info("File(" + filepath + "), result = " + result);
		}
		return result;
	}

	public String[] getDisabledClipIDs() {

		String[] disabledClipIDs = m_vfsHelper.getDisabledClips();
		// A null result from the helper becomes an empty array, so callers can always iterate over
		// it.
		if (null == disabledClipIDs) {
			if (DEBUG) {
				BDJTrace.error("disabledClipIDs is null!");
			}
			disabledClipIDs = new String[0];
		}
		if (DEBUG) {
			BDJTrace.info("Disable clip[] length: " + disabledClipIDs.length);
		}
		for (int i = 0; i < disabledClipIDs.length; i++) {
			if (DEBUG) {
				BDJTrace.info("Clip ID: " + disabledClipIDs[i]);
			}
		}
		return disabledClipIDs;
	}

	public int getState() {

		int state = m_vfsHelper.getVFSState();
		if (DEBUG) {
			BDJTrace.info("Current State:" + state);
		}
		return state;
	}

	public boolean isEnabledClip(String clipID) {

		// A separator is added only when the root lacks one, so the path never gets a doubled
		// separator. For example, clipID "12" becomes root + "BDMV/STREAM/00012.M2TS".
		String root = m_vfsHelper.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);
		if (!root.endsWith(File.separator)) {
			root = root + File.separator;
		}
		boolean bEnabled = m_vfsHelper.isClipEnable(root + "BDMV/STREAM/"
				+ PadLeft(5, clipID) + ".M2TS");
		if (DEBUG) {
			BDJTrace.info("bEnabled: " + bEnabled);
		}
		return bEnabled;
	}

	public void requestUpdating(String manifestfile, String signaturefile,
			boolean initBackupRegs) throws PreparingFailedException {

		manifestfile = StringUtil.makePathPretty(manifestfile);
		signaturefile = StringUtil.makePathPretty(signaturefile);

		if (RegistryHelper.isLogBDFeature()) {
			CUtil.outputDebugString("[LogBDFeature] requestUpdating(" + manifestfile
					+ ", " + signaturefile + ")\n");

		}

		if (DEBUG)
			BDJTrace.info("Application calls <requestUpdating>:BUMF("
					+ manifestfile + "), BUSF(" + signaturefile + ")");
		// Any state not matched here, such as STABLE, falls through to the verify-and-request path
		// below.
		int VFSState = m_vfsHelper.getVFSState();
		switch (VFSState) {
		case UPDATING:
			throw new PreparingFailedException(
					"SPEC AA2.1: The application calls requestUpdating() in UPDATING state.");
		case PREPARING://In Preparing state must behave same as the PREPARED state to cancel the VFS updating
		case PREPARED:
			MainXletContext context = MainXletContext.getCurrentContext();
			String OID = Integer.toHexString(context.getXletOrgID());
			String DiscID = BDJTitleInfoHelper.getDiscID(false);
			String curBUMF = BUDARoot
					+ '/'
					+ OID
					+ '/'
					+ DiscID
					+ '/'
					+ BUMF_FILE_NAME;
			String curBUSF = BUDARoot
					+ '/'
					+ OID
					+ '/'
					+ DiscID
					+ '/' + BUSF_FILE_NAME;
			// The comparison ignores case, and both paths must match before the update is
			// cancelled. One mismatch breaks out and a new update is requested instead.
			if (curBUMF.equalsIgnoreCase(manifestfile)
					&& curBUSF.equalsIgnoreCase(signaturefile)) {
				boolean result = m_vfsHelper.cancelVFSUpdating();
				if (!result) {
					if (DEBUG) {
						BDJTrace.printStack(new Exception().getStackTrace());
					}
					throw new PreparingFailedException("cancelVFSUpdating failed!");
				}
				// After a cancel, the file checking map is reloaded with false. A successful
				// request reloads it with true.
				BDJSecurityUtil.requestReloadFileCheckingMap(false);

				if (RegistryHelper.isLogBDFeature()) {
					CUtil.outputDebugString("[LogBDFeature] cancel update" + "\n");
				}

				return;

			}
			// else [InitBackupReg] will be invoked below
			break;
		}
		// Verification runs only when both paths are non-null and the manifest file exists. In any
		// other case the paths go to requestVFSUpdating as given.
		if (null != signaturefile && null != manifestfile
				&& true == new File(manifestfile).exists()) {
			String bumf = BDJSecurityUtil
					.translateToCredentialPath(manifestfile);
			String busf = BDJSecurityUtil
					.translateToCredentialPath(signaturefile);
			// The state is set to PREPARING before verification. Every failing case resets it to
			// STABLE before throwing, so a rejected manifest leaves no pending state.
			m_vfsHelper.setVFSState(PREPARING);

			if (DEBUG)
				BDJTrace.info("Starting preparing...");
			// Verification uses the pretty paths. The credential paths replace them only after a
			// successful check.
			int verify = m_vfsHelper.VerifyBUMF(manifestfile, signaturefile);
			if (BDJVFSHelper.BUMF_VERIFICATION_SUCCESS != verify) {
				// set back to STABLE
				m_vfsHelper.setVFSState(STABLE);

				switch (verify) {
				case BDJVFSHelper.BUMF_INVALID_SIGNATURE_NOT_EXIST:
					throw new PreparingFailedException(
							"Binding Unit Signature doesn't exist.");

				case BDJVFSHelper.BUMF_INVALID_SIGNATURE:
					throw new PreparingFailedException(
							"The Binding Unit Signature and Manifest are incorrect!(Spec Part 3-2, Section 12.2.8.1)");

				case BDJVFSHelper.BUMF_INVALID_FORMAT:
					throw new PreparingFailedException(
							"Binding Unit Manifest File Format Error!(Spec Part 3-1, Section 5.7)\n");
				case BDJVFSHelper.BUMF_INVALID_CERTIFICATE:
					throw new PreparingFailedException(
							"The Binding Unit-Root Cert doesn't exist or can't be access!");
				default:
					throw new PreparingFailedException("The Binding Unit Manifest could not be verified.");
				}
			}
			manifestfile = bumf;
			signaturefile = busf;

		} else {
			if (manifestfile == null || signaturefile == null) {
				// A null path clears the requested-file map before the update request is made.
				BDJSecurityUtil.clearRequestedFileCheckingMap();
			}
		}
		boolean result = m_vfsHelper.requestVFSUpdating(manifestfile,
				signaturefile, initBackupRegs);
		if (!result) {
			throw new PreparingFailedException("requestVFSUpdating failed!");
		} else {
			BDJSecurityUtil.requestReloadFileCheckingMap(true);
		}
		if (DEBUG)
			BDJTrace.info("VFSState changes from <PREPARING> to <PREPARED>");
		if (RegistryHelper.isLogBDFeature()) {
			CUtil.outputDebugString("[LogBDFeature] requestUpdating() succeeds!\n");
		}
	}

	/**
	 * Adds leading zeros until the string is i characters long. Longer strings are left as they
	 * are: PadLeft(5, "123") gives "00123", and "123456" stays "123456".
	 */
	private String PadLeft(int i, String s) {
		String result = s;
		while (i > result.length()) {
			result = "0" + result;
		}
		return result;

	}
}
