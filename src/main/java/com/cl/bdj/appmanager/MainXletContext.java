/*
 * Holds the per-application state behind the XletContext API: the app proxy, its event queues and
 * paint runner, credential and certificate data, mount paths, registered images, IXC threads and
 * per-thread native locks. Static helpers find the context for any thread through the
 * BDJThreadGroup that thread runs in, and return null or system defaults when there is none. Setup
 * uses initAccessiblePaths, initEventQueue and initPaintRunner before the matching getters or
 * sendPaintCommand are used. Lifecycle requests from the app are posted as system events and
 * forwarded to BDJAppManager when dispatched. releaseContext marks the context disposed and drops
 * most state, while queues and the paint runner are stopped separately.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJCommand;
import com.cl.bdj.event.BDJCommandRunner;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJMediaEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.FAAContainer;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.SignatureBlockFile;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.PortingHelper;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.XMLInformation;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.havi.ui.HPrivateInterface;
import org.havi.ui.HSceneFactory;

/**
 * One instance exists per application and is reached from its threads through their
 * BDJThreadGroup, so most static helpers below depend on which thread calls them.
 */
public class MainXletContext implements XletContext {
	//	Debug	---
	private static final boolean		ENABLE_EVENT_QUEUE_WATCH = RegistryHelper.isEnableEventQueueWatch();
	private static final boolean		ENABLE_IXC_DEBUG = RegistryHelper.isTraceIxcRegistry();

	////// static
	public static final String	ARGS				= "javax.tv.xlet.args";
	/**
	 * Returned by getNativeContextID when the calling thread belongs to no Xlet context.
	 */
	private static final int	SYSTEM_CONTEXT_ID	= 0xF00000;

	/**
	 * Public list that other code fills; releaseContext clears it and sets it to null.
	 */
	public ArrayList		m_BDPlusStatusListener = new ArrayList();

	/**
	 * Matches a thread to a context by comparing this context's hashCode with the one stored in
	 * the thread group, not by reference; threads outside any BDJThreadGroup always fail. A
	 * mismatch is only traced, and the caller decides what to do.
	 */
	public static boolean checkThreadContext(Thread thread, MainXletContext context) {
		ThreadGroup group = thread.getThreadGroup();

		if (group instanceof BDJThreadGroup) {
			final BDJThreadGroup bdjGroup = (BDJThreadGroup) group;

			if (context.hashCode() != bdjGroup.getXletContextHashcode()) {
				BDJTrace.trace("incorrect context: " + bdjGroup.getXletContext() + " for thread: " + thread
						+ ", thread group: " + bdjGroup + ", checked context: " + context);
				return false;
			} else {
				return true;
			}
		}

		BDJTrace.trace("incorrect thread group: " + group + " for thread: " + thread
				+ ", check for context: " + context);
		return false;
	}

	/**
	 * The guard is static, so it applies across all contexts: while it is true, non-system threads
	 * asking for a native lock wait in getXletNativeLock.
	 */
	private static Object					GUARDLOCK	= new Object();
	private static boolean					GUARD		= false;
	public static final void enableGuard(boolean enable) {
		synchronized (GUARDLOCK) {
			GUARD = enable;
			// Wakes every thread waiting in getXletNativeLock so each re-checks the flag; setting
			// it to true wakes them only to wait again.
			GUARDLOCK.notifyAll();
		}
	}

	/**
	 * Climbs past every nested BDJThreadGroup and returns the first ancestor that is not one; a
	 * thread outside any BDJ group gets its own group back.
	 */
	public static ThreadGroup getBaseThreadGroup() {
		ThreadGroup baseGroup = Thread.currentThread().getThreadGroup();

		while (baseGroup instanceof BDJThreadGroup) {
			baseGroup = baseGroup.getParent();
		}

		return baseGroup;
	}

	public static MainXletContext getCurrentContext() {
		return getXletContext(Thread.currentThread());
	}

	/**
	 * Each context keeps the ID BDJAppManager reported when the context was built; threads without
	 * a context get the fixed system ID.
	 */
	public static long getNativeContextID() {
		MainXletContext context = getCurrentContext();

		if (context != null) {
			return context.m_nativeContextID;
		} else {
			return SYSTEM_CONTEXT_ID;
		}
	}

	static int			m_ignoreCount	= 20;
	/**
	 * With a context, the caller gets its stable per-thread lock from the map; without one, a new
	 * Object is returned on each call, so synchronizing on it excludes no other thread.
	 */
	public static Object getNativeLock() {
		Thread thread = Thread.currentThread();
		MainXletContext context = getCurrentContext();

		if (context != null) {
			return context.getXletNativeLock(thread);
		} else {
			m_ignoreCount--;
			if (m_ignoreCount < 0) {}
			return new Object();
		}
	}

	/**
	 * Null means the thread runs in no Xlet thread group, which callers treat as system context.
	 */
	private static MainXletContext getXletContext(Thread thread) {
		final ThreadGroup currentThreadGroup = thread.getThreadGroup();
		if (!(currentThreadGroup instanceof BDJThreadGroup)) {
			return null;
		}
		final BDJThreadGroup bdjThreadGroup = (BDJThreadGroup) currentThreadGroup;
		return bdjThreadGroup.getXletContext();
	}

	/**
	 * System event that carries an app's destroy, pause or resume request to BDJAppManager when
	 * the system event queue dispatches it. The org ID and app ID are read at dispatch, not when
	 * the event is posted.
	 */
	private static class BDJAppNotify implements BDJSystemEventObject {
		public static final int				TYPE_NOTIFYDESTROYED	= 0;
		public static final int				TYPE_NOTIFYPAUSED		= 1;
		public static final int				TYPE_RESUMEREQUEST		= 2;

		private MainXletContext	m_context	= null;
		private int				m_type;

		public BDJAppNotify(MainXletContext context, int type) {
			m_context = context;
			m_type = type;
		}

		public void callEvent() {
			// The context may have been released between posting and dispatch; the request is then
			// logged and dropped.
			if ((null == m_context) || m_context.isDisposed()) {
				BDJTrace.error("EventType(" + m_type + "), the context has been disposed: " + m_context);
				return;
			}
			final int oid = m_context.getXletOrgID();
			final int aid = m_context.getAID();

			switch (m_type) {
			case TYPE_NOTIFYDESTROYED:
				BDJAppManager.getInstance().notifyDestroyed(oid, aid);
				break;
			case TYPE_NOTIFYPAUSED:
				BDJAppManager.getInstance().notifyPaused(oid, aid);
				break;
			case TYPE_RESUMEREQUEST:
				BDJAppManager.getInstance().resumeRequest(oid, aid);
				break;
			default:
				BDJAssert.doAssert(false);
				break;
			}
		}

		/**
		 * After release, a later callEvent finds no context and returns without forwarding.
		 */
		public void release() {
			m_context = null;
		}
	}

	public String								m_credentialCert;

	public BDJDefaultLookStore					m_defaultLookStore		= new BDJDefaultLookStore();

	/**
	 * Set by other code; releaseContext disposes it through HPrivateInterface.
	 */
	public HSceneFactory						m_xletHSceneFactory;

	public EventQueue							m_xletAWTEventQueue;

	private BDJAppProxy							m_proxy;
	private boolean								m_disposed;
	////// DVBTLS
	private X509Certificate[]					m_DVBTLSCertificates	= null;

	private FAAContainer						m_faaContainer;

	/**
	 * The three queues are created by initEventQueue and set to null by stopEventQueue; their
	 * getters log a stack trace while they are null.
	 */
	private BDJEventQueue						m_xletDVBEventQueue;

	private BDJEventQueue						m_xletEventQueue;

	private BDJMediaEventQueue					m_xletMediaEventQueue;

	/**
	 * Entries stored here take precedence over the built-in keys in getXletProperty.
	 */
	private Map									m_xletPropertiesExtension;
	private String[]							m_xletAccessibleClasspaths;

	/**
	 * Maps each thread to its own lock object. The map is guarded by m_nativeLockMapLock, which is
	 * also handed out through getXletNativeLockMapLock.
	 */
	private Map									m_nativeLockMap			= new HashMap();
	private Object								m_nativeLockMapLock		= new Object();

	private BDJCommandRunner					m_paintRunner;
	private Thread								m_paintRunnerThread		= null;

	////// pkcs7
	private BDJXMLHandler						m_PermReqFileInfo		= null;
	/**
	 * The permission request file data, the credential handler and the signature block are all
	 * read and written under m_PRFLock.
	 */
	private XMLInformation						m_xletPermReqFileDataCache = null;
	private SignatureBlockFile					m_PKCS7SignedData		= null;

	private Object								m_PRFLock				= new Object();

	/**
	 * Holds no duplicates; the list object itself serves as the lock for every access.
	 */
	private ArrayList	m_MountPathList			= new ArrayList();
	
	/**
	 * Images added by registerImage; each one is flushed in releaseContext.
	 */
	private ArrayList	m_ImageCache			= new ArrayList();
	
	private long							m_nativeContextID		= -1;
	
	/**
	 * IXC threads tracked so killIxcThread can join them and stop any that are still running.
	 */
	private final ArrayList m_IxcThreadList; 

	public MainXletContext(BDJAppProxy proxy) {
		m_xletPropertiesExtension = new HashMap();
		m_proxy = proxy;
		m_disposed = false;
		m_IxcThreadList = new ArrayList(0);
		m_nativeContextID = BDJAppManager.getCurrentNativeContextID();
	}

	/**
	 * Adding a thread that is already listed has no effect.
	 */
	public void addIxcThread(Thread th)
	{
		if(ENABLE_IXC_DEBUG){
			BDJTrace.info("add threadList " + th); 
		}
		synchronized(m_IxcThreadList){
			if(!m_IxcThreadList.contains(th)){
				m_IxcThreadList.add(th);		
			}
		}
	}
	
	public void addMountPath(String path)
	{
		synchronized(m_MountPathList){	
			if(!m_MountPathList.contains(path)){		
				m_MountPathList.add(path);
			}
		}
	}
	/**
	 * Before initAccessiblePaths runs, this asserts and then returns null.
	 */
	public String[] getAccessibleClasspaths() {
		if (m_xletAccessibleClasspaths == null) {
			BDJAssert.doAssert(false, "[MainXletContext] m_xletAccessibleClasspaths not yet initialized");
		}
		return m_xletAccessibleClasspaths;
	}

	public int getAID() {
		return m_proxy.getAID();
	}

	/**
	 * Falls back to the constant 3 when the proxy is null, as it is after releaseContext.
	 */
	public int getAppBindingType() {
		if (null != m_proxy) {
			return m_proxy.getAppBinding();
		} else if (RegistryHelper.isDebugLogEnabled()) {
			BDJTrace.error("m_proxy is null!!");
		}
		return 3;
	}

	public String getAppJarRoot() {
		return AppsDatabaseHelper.getAppJarCacheBase(getXletOrgID(), getAID());
	}

	public BDJEventQueue getDVBEventQueue() {
		if (m_xletDVBEventQueue == null) {
			BDJTrace.trace("the xlet AWT event queue is null");
			BDJTrace.printStack(new Exception().getStackTrace());
		}
		return m_xletDVBEventQueue;
	}

	/**
	 * Joins the jar cache base and the app base directory with no separator added, so the
	 * separator must come from one of the two strings.
	 */
	public String getBaseDirectory() {
		return AppsDatabaseHelper.getAppJarCacheBase(getXletOrgID(), getAID()) +
				AppsDatabaseHelper.getAppBaseDirectory(getXletOrgID(), getAID());
	}

	public ClassLoader getClassLoader() {
		if (null != m_proxy) {
			return m_proxy.getClassLoader();
		}
		return null;
	}

	/**
	 * Loads lazily under m_PRFLock, inside a middleware section. The field is private, so the
	 * result stays null unless the load stores a value through setCredentialInfo. Java monitors
	 * are reentrant, so that setter can be called from the same thread during the load.
	 */
	public BDJXMLHandler getCredentialInfo() {
		synchronized (m_PRFLock) {
			if (null == m_PermReqFileInfo) {
				BDJSecurityManager.getInstance().enterMiddleWare();
				try {
					m_proxy.loadPRFInfo();
				} finally {
					BDJSecurityManager.getInstance().leaveMiddleWare();
				}
			}
			return m_PermReqFileInfo;
		}
	}

	/**
	 * Reads every file in the app base directory whose name starts with "dvb.tls.<org hex>.<app
	 * hex>"; for org 0x1 and app 0x4001 the prefix is "dvb.tls.1.4001". Any failure, including a
	 * NullPointerException when the directory cannot be listed, returns null and leaves the cache
	 * empty so the next call retries. When no file matches, an empty array is cached.
	 */
	public X509Certificate[] getDVBTLSCertificates() {
		if (null != m_DVBTLSCertificates) {
			return m_DVBTLSCertificates;
		}
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name
						.startsWith("dvb.tls."
								+ Integer.toHexString(getXletOrgID())
								+ "."
								+ Integer.toHexString(getAID()));
			}
		};
		final File certDir = new File(AppsDatabaseHelper.getAppJarCacheBase(getXletOrgID(), getAID())
				+ AppsDatabaseHelper.getAppBaseDirectory(getXletOrgID(), getAID()));
		final String[] files = certDir.list(filter);
		FileInputStream is = null;
		int certificate_count = 0;
		int certificate_length = 0;
		byte[] certdata = null;
		ArrayList certlist = new ArrayList();

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X509");

			for (int i = 0; i < files.length; i++) {
				final File certFile = new File(certDir, files[i]);
				// Tracks the unread bytes so that a declared length larger than the rest of the
				// file fails before the buffer is allocated. For a 100-byte file with count 1,
				// remaining is 95 after both headers, so a length of 97 throws.
				long remaining = certFile.length();
				is = new FileInputStream(certFile);
				try {
					final DataInputStream dis = new DataInputStream(is);
					// 2-byte certificate count, then per certificate a 3-byte length and the encoded data
					certificate_count = readUnsigned(dis, 2);
					remaining -= 2;
					for (int j = 0; j < certificate_count; j++) {
						certificate_length = readUnsigned(dis, 3);
						remaining -= 3;
						if (certificate_length > remaining) {
							throw new IOException("certificate length exceeds file size: " + files[i]);
						}
						certdata = new byte[certificate_length];
						dis.readFully(certdata);
						remaining -= certificate_length;
						certlist.add(cf.generateCertificate(new ByteArrayInputStream(certdata)));
					}
				} finally {
					// Closed for each file even when parsing fails, before the exception reaches
					// the outer catch.
					is.close();
				}
			}
		} catch (Exception e) {// IOException, Certificate Exception..
			BDJTrace.printStack(e.getStackTrace());
			return null;
		}

		m_DVBTLSCertificates = (X509Certificate[]) certlist.toArray(new X509Certificate[0]);
		return m_DVBTLSCertificates;
	}

	/**
	 * Reads a big-endian unsigned value; the bytes 0x01 0x02 0x03 give 0x010203, which is 66051. A
	 * stream that ends early throws EOFException. Callers ask for at most 3 bytes, so the int
	 * cannot overflow.
	 */
	private static int readUnsigned(InputStream in, int bytes) throws IOException {
		int value = 0;
		for (int k = 0; k < bytes; k++) {
			final int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			value = (value << 8) | b;
		}
		return value;
	}

	public BDJEventQueue getEventQueue() {
		if (m_xletEventQueue == null) {
			BDJTrace.trace("the xlet event queue is null");
			BDJTrace.printStack(new Exception().getStackTrace());
		}
		return m_xletEventQueue;
	}

	/**
	 * Created on first use; synchronized on the context so that concurrent callers share one
	 * container.
	 */
	synchronized public FAAContainer getFAAContainer() {
		if (m_faaContainer == null) {
			m_faaContainer = new FAAContainer();
		}
		return m_faaContainer;
	}

	public String getMainClassname() {
		if (null != m_proxy) {
			return m_proxy.getMainClassname();
		}
		return "";
	}

	public BDJMediaEventQueue getMediaEventQueue() {
		if (m_xletMediaEventQueue == null) {
			BDJTrace.trace("the xlet media event queue is null");
			BDJTrace.printStack(new Exception().getStackTrace());
		}
		return m_xletMediaEventQueue;
	}

	/**
	 * Returns the live list itself. The lock is held only for the return, so callers that iterate
	 * must synchronize on the list themselves.
	 */
	public ArrayList getMountPath() {
		synchronized(m_MountPathList){
			return m_MountPathList;
		}
	}
	public int getXletOrgID() {
		return m_proxy.getXletOrgID();
	}

	/**
	 * Same lazy pattern as getCredentialInfo: the field is filled only through setPRFInfo during
	 * the proxy's load.
	 */
	public XMLInformation getPRFInfo() {
		synchronized (m_PRFLock) {
			if (null == m_xletPermReqFileDataCache) {
				BDJSecurityManager.getInstance().enterMiddleWare();
				try {
					m_proxy.loadPRFInfo();
				} finally {
					BDJSecurityManager.getInstance().leaveMiddleWare();
				}
			}
			return m_xletPermReqFileDataCache;
		}
	}

	/**
	 * Loads through loadSignerInfo and returns whatever setSignerInfo stored, which is null if
	 * nothing was stored.
	 */
	public SignatureBlockFile getSignerInfo() {
		synchronized (m_PRFLock) {
			if (null == m_PKCS7SignedData) {
				BDJSecurityManager.getInstance().enterMiddleWare();
				try {
					m_proxy.loadSignerInfo();
				} finally {
					BDJSecurityManager.getInstance().leaveMiddleWare();
				}
			}
			return m_PKCS7SignedData;
		}
	}

	public BDJThreadGroup getThreadGroup() {
		if (null != m_proxy) {
			return m_proxy.getThreadGroup();
		}
		return null;
	}

	public Object getXletNativeLockMapLock() {
		return m_nativeLockMapLock;
	}

	/**
	 * Extension entries are checked first. The org and app IDs are returned as hex strings without
	 * a prefix, so 0x4001 gives "4001". An empty args array is turned into null. An unknown key
	 * asserts and returns null.
	 */
	public Object getXletProperty(String key) {
		if (m_xletPropertiesExtension.containsKey(key)) {
			return m_xletPropertiesExtension.get(key);
		}
		if (key.equals("javax.tv.xlet.service_context")) {
			return ServiceContextFactory.getInstance().getServiceContexts()[0];
		} else if (key.equals("dvb.org.id")) {
			return Integer.toHexString(m_proxy.getXletOrgID());
		} else if (key.equals("dvb.app.id")) {
			return Integer.toHexString(m_proxy.getAID());
		}else if (key.equals("dvb.caller.parameters")) {
			return m_proxy.getParameters();
		}
		else if (key.equals(ARGS)) {
			String[] args = AppsDatabaseHelper.getAppParameters(m_proxy.getXletOrgID(), m_proxy.getAID());
			if (args.length == 0) {
				return null;
			}
			
			return args;
		} else {
			BDJAssert.doAssert(false, "unknown xlet property");
			return null;
		}
	}

	public void initAccessiblePaths(String[] classPath) {
		ArrayList pathList = new ArrayList();
		for (int i = 0; i < classPath.length; i++) {
			String path = new String(classPath[i]);
			if (path.startsWith("jar:file:") && path.endsWith("!/")) {
				path = path.substring(9, path.length() - 2);
			} else if (path.startsWith("file://")) {
				path = path.substring(7);
			}

			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}

			try {
				pathList.add(new File(path).getCanonicalPath());
			} catch (IOException ignore) {}
		}
		m_xletAccessibleClasspaths = (String[]) pathList.toArray(new String[0]);
	}

	/**
	 * All three queues run in the app's thread group. Only the general and DVB queues are
	 * registered with the watch, and stopEventQueue unregisters the same two.
	 */
	public void initEventQueue() {
		m_xletEventQueue = new BDJEventQueue(this, getThreadGroup(), "BDJEventQueueThread-" +
				getMainClassname());
		m_xletMediaEventQueue = new BDJMediaEventQueue(this, getThreadGroup(), "BDJMediaEventQueueThread-" +
				getMainClassname());
		m_xletDVBEventQueue = new BDJEventQueue(this, getThreadGroup(), "DVBEventQueueThread-" +
				getMainClassname());
		if (ENABLE_EVENT_QUEUE_WATCH) {
			SystemContext.addEventQueueWatch(m_xletEventQueue);
			SystemContext.addEventQueueWatch(m_xletDVBEventQueue);
		}
	}

	/**
	 * The runner thread belongs to the app's thread group; sendPaintCommand needs this to have run
	 * first.
	 */
	public void initPaintRunner() {
		m_paintRunner = new BDJCommandRunner(toString(), "PaintRunner");
		m_paintRunnerThread = new Thread(getThreadGroup(), m_paintRunner, "BDJPaintRunnerThread-" +
				getMainClassname());
		m_paintRunnerThread.start();
	}

	public boolean isAppSigned() {
		return m_proxy.isAppSigned();
	}

	public boolean isDisposed() {
		return m_disposed;
	}

	public boolean isUnsignedFile(String file_name) {
		if (null == m_proxy) {
			return false;
		}
		return m_proxy.isUnsignedFile(file_name);
	}

	/**
	 * When the context is already disposed, the request is logged but still posted, and
	 * BDJAppNotify drops it at dispatch. The call returns before the app manager acts.
	 */
	public void notifyDestroyed() {
		if (isDisposed()) {
			BDJTrace.error("notifyDestroyed(), the context has been disposed: " + this);
		}
		BDJAppNotify eventObj = new BDJAppNotify(this, BDJAppNotify.TYPE_NOTIFYDESTROYED);
		BDJEventQueue.postSystemEvent(eventObj);
	}

	public void notifyPaused() {
		if (isDisposed()) {
			BDJTrace.error("notifyPaused(), the context has been disposed: " + this);
		}
		BDJAppNotify eventObj = new BDJAppNotify(this, BDJAppNotify.TYPE_NOTIFYPAUSED);
		BDJEventQueue.postSystemEvent(eventObj);
	}
	
	/**
	 * Images are matched with equals; an image already registered is not added again. The list is
	 * not synchronized here.
	 */
	public void registerImage(Image img) {
		//exist?
		if (m_ImageCache.indexOf(img) == -1) {
			m_ImageCache.add(img);
		}
	}
	
	/**
	 * m_disposed is set first so that queued BDJAppNotify events and sendPaintCommand see the
	 * context as gone. Event queues and the paint runner are not stopped here. Once the proxy is
	 * null, proxy-based getters either fall back to defaults or cannot be used.
	 */
	public void releaseContext() {
		m_disposed = true;

		if (m_xletHSceneFactory != null) {
			HPrivateInterface.disposeHSceneFactory(m_xletHSceneFactory);
			m_xletHSceneFactory = null;
		}

		m_defaultLookStore.releaseDefaultLooks();

		if (m_faaContainer != null) {
			m_faaContainer.removeAllFAA();
		}

		// Removes every IXC binding registered for this context.
		IxcRegistryImpl.getInstance().removeBinding(this);

		HPrivateInterface.releaseHDevices(this);
		
		if(null != m_BDPlusStatusListener){
			m_BDPlusStatusListener.clear();
		}
		m_BDPlusStatusListener=null;
		
		m_credentialCert = null;
		m_defaultLookStore = null;
		m_DVBTLSCertificates = null;

		m_PKCS7SignedData = null;
		m_proxy = null;
		m_xletAccessibleClasspaths = null;

		// Cleared under the same lock the lazy getters use, so a getter in progress either
		// finishes first or sees null afterwards.
		synchronized (m_PRFLock) {
			m_xletPermReqFileDataCache = null;
			m_PermReqFileInfo = null;
		}
		synchronized(m_MountPathList){
			m_MountPathList.clear();
		}
			
		if (null != m_xletPropertiesExtension) {
			m_xletPropertiesExtension.clear();
		}

		m_xletPropertiesExtension = null;
		
		// Each registered image is flushed before the cache is cleared and set to null.
		if((null != m_ImageCache) && (0 != m_ImageCache.size())) {
			Iterator itr = m_ImageCache.iterator();
			
			while(itr.hasNext()) {
				Object img = itr.next();
				
				((Image)img).flush();			
			}
			
			m_ImageCache.clear();			
		}
		
		m_ImageCache = null;
	}
	
	public void releaseMountPath(String path)
	{
		synchronized(m_MountPathList){	
			if(m_MountPathList.contains(path)){		
				m_MountPathList.remove(path);
			}
		}
	}
	
	public void removeIxcThread(Thread th)
	{
		if(ENABLE_IXC_DEBUG){
			BDJTrace.info("remove threadList " + th); 
		}
		synchronized(m_IxcThreadList){
			if(m_IxcThreadList.contains(th)){
				m_IxcThreadList.remove(th);		
			}
		}		
	}

	/**
	 * Same path as notifyDestroyed, but the request is forwarded as resumeRequest.
	 */
	public void resumeRequest() {
		if (isDisposed()) {
			BDJTrace.error("resumeRequest(), the context has been disposed: " + this);
		}
		BDJAppNotify eventObj = new BDJAppNotify(this, BDJAppNotify.TYPE_RESUMEREQUEST);
		BDJEventQueue.postSystemEvent(eventObj);
	}
	
	/**
	 * Sends the command and then waits for its completion, both with the argument 0. Failures are
	 * only logged, so the caller cannot tell whether the paint ran.
	 */
	public void sendPaintCommand(BDJCommand command) {
		if (isDisposed()) {
			BDJTrace.error("the xlet context is already disposed");
			return;
		}
		boolean result = m_paintRunner.sendCommand(command, 0);
		if (result == false) {
			BDJTrace.error("send paint command failed");
			return;
		}
		result = m_paintRunner.waitForCompletion(0);
		if (result == false) {
			BDJTrace.error("wait for paint command's completion failed");
			return;
		}
	}
	
	public void setCredentialInfo(BDJXMLHandler info) {
		synchronized (m_PRFLock) {
			m_PermReqFileInfo = info;
		}
	}
	
	public void setPRFInfo(XMLInformation info) {
		synchronized (m_PRFLock) {
			m_xletPermReqFileDataCache = info;
		}
	}

	public void setSignerInfo(SignatureBlockFile info) {
		synchronized (m_PRFLock) {
			m_PKCS7SignedData = info;
		}
	}

	/**
	 * After releaseContext the map is null, so this can only be used before release.
	 */
	public void setXletPropertyExtension(String key, Object value) {
		m_xletPropertiesExtension.put(key, value);
	}

	/**
	 * Each queue is unregistered from the watch before it is stopped. Fields already null are
	 * skipped, so repeated calls do nothing.
	 */
	synchronized public void stopEventQueue() {
		if (m_xletEventQueue != null) {
			if (ENABLE_EVENT_QUEUE_WATCH) {
				SystemContext.removeEventQueueWatch(m_xletEventQueue);
			}
			m_xletEventQueue.stop();
			m_xletEventQueue = null;
		}
		if (m_xletDVBEventQueue != null) {
			if (ENABLE_EVENT_QUEUE_WATCH) {
				SystemContext.removeEventQueueWatch(m_xletDVBEventQueue);
			}
			m_xletDVBEventQueue.stop();
			m_xletDVBEventQueue = null;
		}
		if (m_xletMediaEventQueue != null) {
			m_xletMediaEventQueue.stop();
			m_xletMediaEventQueue = null;
		}
	}

	/**
	 * Asks the runner to exit with the argument 500 and drops both references; later calls find
	 * nothing to stop.
	 */
	synchronized public void stopPaintRunner() {
		if (m_paintRunner != null) {
			m_paintRunner.forceExit(500);
			m_paintRunner = null;
			m_paintRunnerThread = null;
		}
	}

	/**
	 * Includes the proxy, and this string also names the paint runner.
	 */
	public String toString() {
		return super.toString() + "( " + m_proxy + " )";
	}
	
	/**
	 * Joins each thread in turn for up to 5000 ms and stops any thread still alive through
	 * PortingHelper, so the total wait grows by up to five seconds per thread. The list lock is
	 * held the whole time, so addIxcThread and removeIxcThread block until it finishes. An
	 * interrupt is printed and the loop moves on to the next thread.
	 */
	public void killIxcThread() {
		synchronized(m_IxcThreadList){ 
			long waittime = 5000;
			Thread th = null;
			for ( int i=0; i<m_IxcThreadList.size(); i++ ){
				th = (Thread)m_IxcThreadList.get(i);
				try {
					th.join(waittime);
					if ( th.isAlive() ){
						if(ENABLE_IXC_DEBUG){
							BDJTrace.info("There are Ixc thread alive, try to stop it");
						}
						PortingHelper.getInstance().stopThread(th);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				th = null;
			}
			m_IxcThreadList.clear();
		}
	}

	Object getXletNativeLock(Thread thread) {
		return getXletNativeLock(thread, false);
	}

	/**
	 * Non-system threads wait while the static guard is set, and an interrupt received during that
	 * wait is restored on the thread afterwards. A thread-context mismatch is only traced, and the
	 * lock is still returned.
	 */
	Object getXletNativeLock(Thread thread, boolean systemThread) {
		if (!systemThread) {
			boolean interrupted = false;
			synchronized (GUARDLOCK) {
				while (GUARD) {
					try {
						GUARDLOCK.wait();
					} catch (InterruptedException e) {
						if (RegistryHelper.isDebugLogEnabled()) {
							BDJTrace.printStack(e.getStackTrace());
						}
						// restored once the guard is lifted, else the next wait throws at once
						interrupted = true;
					}
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}

		checkThreadContext(thread, this);

		synchronized (m_nativeLockMapLock) {
			// On a thread's first request, entries for dead threads are removed before the new
			// lock is added, so the map holds roughly one lock per live thread. A thread keeps the
			// same lock object for as long as it lives.
			if (!m_nativeLockMap.containsKey(thread)) {
				// clean destroyed thread's native lock
				Set key = m_nativeLockMap.keySet();
				Iterator itr = key.iterator();
				LinkedList threadList = new LinkedList();
				while (itr.hasNext()) {
					Thread member = (Thread) itr.next();
					if (!member.isAlive()) {
						threadList.add(member);
					}
				}

				for (int i = 0; i < threadList.size(); i++) {
					Thread needRemove = (Thread) threadList.get(i);
					m_nativeLockMap.remove(needRemove);
				}
				m_nativeLockMap.put(thread, new Object());
			}
			return m_nativeLockMap.get(thread);
		}
	}
}
