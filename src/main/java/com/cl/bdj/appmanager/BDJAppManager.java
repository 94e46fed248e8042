package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.titleinfo.TitleContextImp;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.media.Manager;
import javax.media.PackageManager;

import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsControlPermission;

/**
 * The application manager: holds the applications of the current title, starts the platform and
 * the titles, and carries out every lifecycle command from the global context, that is on the
 * system event queue's thread. The Xlets themselves run on their runners (BDJAppRunner).
 */
public final class BDJAppManager {

    private static final boolean DEBUG = RegistryHelper.isTraceAppManager();
    /** The package prefix under which JMF finds the platform's data sources and handlers. */
    private static final String MEDIA_PREFIX = "com.cl.bdj";
    private static final int PSR_OUTPUT_MODE = 22;

    private static final BDJAppManager s_instance = new BDJAppManager();
    /** The player's context for the applications of the current title: its number. */
    private static volatile long s_nativeContextID = -1;

    /** The current title's applications in table order, keyed by key(org, app). */
    private final LinkedHashMap<Long, BDJAppProxy> m_proxies = new LinkedHashMap<Long, BDJAppProxy>();
    /** The AppProxy handed to Xlets for each of them. */
    private final HashMap<Long, AppProxy> m_adapters = new HashMap<Long, AppProxy>();
    private volatile int m_title = -1;
    private int m_haviConfigId = -1;
    private String m_rootCertDigest;

    public static BDJAppManager getInstance() {
        return s_instance;
    }

    /**
     * Starts the platform and then the title: system queues, storage roots and the properties
     * the security manager reads, HAVi devices, root scene, security manager, JMF prefixes.
     * Called once by the player, from a thread of its own.
     */
    public static void startPlatform(final int title) {
        // the platform's threads start with the platform's rights, whoever calls
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                initPlatform(title);
                return null;
            }
        });
        s_instance.startTitle(title);
    }

    private static void initPlatform(int title) {
        SystemContext.initSystemContext();

        BDJVFSHelper vfs = BDJVFSHelper.getInstance();
        vfs.initStorageRoot();
        BDJSecurityManager.initialStorageRoots();
        setRootProperty("bluray.vfs.root", vfs.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS));
        setRootProperty("dvb.persistent.root", vfs.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA));
        setRootProperty("bluray.bindingunit.root", vfs.getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA));

        s_instance.setHDevices(title);
        BDRootScene.initRootScene();

        try {
            System.setSecurityManager(BDJSecurityManager.getInstance());
        } catch (RuntimeException e) {
            BDJTrace.error("the security manager cannot be installed: " + e);
        }
        registerMediaPrefix();
    }

    /**
     * Changes to the title: the previous title's applications that are title-bound or not in
     * the new title's table are destroyed and released, the others go on; the new title's
     * autostart applications are started. Runs on the system queue; a caller outside the Xlets
     * waits until it is done.
     */
    public void startTitle(final int title) {
        BDJEventQueue.EventEntry entry = BDJEventQueue.postSystemEvent(() -> changeTitle(title));
        if (MainXletContext.getCurrentContext() == null) {
            entry.waitForEventFinish();
        }
    }

    public static long getCurrentNativeContextID() {
        return s_nativeContextID;
    }

    public int getCurrentTitleNumber() {
        return m_title;
    }

    /** The playlist or play item presented changed: nothing of the applications depends on it. */
    public void notifyPresentationChanged() {
        if (DEBUG) {
            BDJTrace.info("presentation changed in title " + m_title);
        }
    }

    /** Hex SHA-1 of the disc's root certificate, or null when the disc has none. */
    public synchronized String getCurrentHexRootCertDigest() {
        X509Certificate root = m_rootCertDigest == null ? JarAuthenication.discRootCertificate() : null;
        if (root != null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(root.getEncoded());
                m_rootCertDigest = StringUtil.BinaryToHexString(digest);
            } catch (GeneralSecurityException e) {
                BDJTrace.error("bad disc root certificate: " + e);
            }
        }
        return m_rootCertDigest;
    }

    /** Called on the system queue when the Xlet called XletContext.notifyDestroyed(). */
    public void notifyDestroyed(int oid, int aid) {
        BDJAppProxy proxy = getProxy(oid, aid);
        if (proxy != null) {
            proxy.notifyDestroyed();
        }
    }

    public void notifyPaused(int oid, int aid) {
        BDJAppProxy proxy = getProxy(oid, aid);
        if (proxy != null) {
            proxy.notifyPaused();
        }
    }

    /** A paused Xlet asks to be resumed: granted, it is resumed. */
    public void resumeRequest(int oid, int aid) {
        BDJAppProxy proxy = getProxy(oid, aid);
        if (proxy == null) {
            return;
        }
        if (proxy.getState() == AppProxy.PAUSED) {
            proxy.resumeBDJApp();
        } else {
            BDJTrace.error("resumeRequest of " + proxy + " in state " + proxy.getState());
        }
    }

    /** The AppProxy of an application of the current title, or null. */
    public synchronized AppProxy getAppProxy(int oid, int aid) {
        return m_adapters.get(key(oid, aid));
    }

    private void changeTitle(int title) {
        int[][] ids = AppsDatabaseHelper.getAppIDList(title);
        ArrayList<Long> signalled = new ArrayList<Long>();
        for (int i = 0; i < ids.length; i++) {
            signalled.add(key(ids[i][0], ids[i][1]));
        }
        if (DEBUG) {
            BDJTrace.info("title " + m_title + " -> " + title + ", " + ids.length + " applications");
        }

        // the previous title's applications that do not go on (still in the database meanwhile)
        ArrayList<Long> ending = new ArrayList<Long>();
        ArrayList<BDJAppProxy> previous;
        synchronized (this) {
            previous = new ArrayList<BDJAppProxy>(m_proxies.values());
        }
        for (int i = 0; i < previous.size(); i++) {
            BDJAppProxy proxy = previous.get(i);
            Long key = key(proxy.getXletOrgID(), proxy.getAID());
            boolean titleBound = (proxy.getAppBinding() & 2) != 0;
            if (titleBound || !signalled.contains(key)) {
                stopApp(proxy, true);
                ending.add(key);
            }
        }

        m_title = title;
        s_nativeContextID = title;
        if (AppsDatabaseHelper.getInitHAVIConfigId(title) != m_haviConfigId) {
            setHDevices(title);
            BDRootScene.checkGraphicsPlaneSize();
        }

        ArrayList<BDJAppProxy> current = new ArrayList<BDJAppProxy>();
        synchronized (this) {
            LinkedHashMap<Long, BDJAppProxy> kept = new LinkedHashMap<Long, BDJAppProxy>(m_proxies);
            m_proxies.clear();
            for (int i = 0; i < ids.length; i++) {
                Long key = signalled.get(i);
                BDJAppProxy proxy = ending.contains(key) ? null : kept.get(key);
                if (proxy == null) {
                    proxy = new BDJAppProxy(ids[i][0], ids[i][1]);
                    m_adapters.put(key, new AppProxyAdapter(proxy));
                }
                m_proxies.put(key, proxy);
                current.add(proxy);
            }
            m_adapters.keySet().retainAll(m_proxies.keySet());
        }

        // the files of a requested VFS update are checked on first use from this title on
        BDJSecurityUtil.initFileCheckingList();
        for (int i = 0; i < current.size(); i++) {
            BDJAppProxy proxy = current.get(i);
            if (proxy.getState() == AppProxy.NOT_LOADED && proxy.isAutoStart()) {
                proxy.startBDJApp(new String[0]);
            }
        }
        TitleContextImp.getInstance().notifyTitleStarted(title);
    }

    private void setHDevices(int title) {
        m_haviConfigId = AppsDatabaseHelper.getInitHAVIConfigId(title);
        int outputMode = RegisterAccessHelper.getPSR(PSR_OUTPUT_MODE) & 0x1;
        HDeviceConfigurationHelper.setInitHDeviceConfiguration(m_haviConfigId, outputMode, false);
    }

    private synchronized BDJAppProxy getProxy(int oid, int aid) {
        BDJAppProxy proxy = m_proxies.get(key(oid, aid));
        if (proxy == null) {
            BDJTrace.error("no application " + Integer.toHexString(oid) + "." + Integer.toHexString(aid)
                    + " in title " + m_title);
        }
        return proxy;
    }

    /** Destroys the application if it runs; a forced stop also releases it, so it can be started again. */
    private static void stopApp(XletCommandInterface app, boolean forced) {
        int state = app.getState();
        if (state != AppProxy.NOT_LOADED && state != AppProxy.DESTROYED) {
            app.destroyBDJApp(forced);
        }
        if (forced) {
            app.release();
        }
    }

    private static Long key(int oid, int aid) {
        return Long.valueOf(((oid & 0xFFFFFFFFL) << 16) | (aid & 0xFFFF));
    }

    private static void setRootProperty(String name, String root) {
        if (root == null) {
            BDJTrace.error("no storage root for " + name);
            return;
        }
        System.setProperty(name, root.endsWith("/") ? root : root + "/");
    }

    private static void registerMediaPrefix() {
        try {
            Manager.getVersion(); // JMF initialises here, on the platform's thread, not in an Xlet
            Vector protocols = PackageManager.getProtocolPrefixList();
            if (!protocols.contains(MEDIA_PREFIX)) {
                protocols.insertElementAt(MEDIA_PREFIX, 0);
                PackageManager.setProtocolPrefixList(protocols);
                PackageManager.commitProtocolPrefixList();
            }
            Vector contents = PackageManager.getContentPrefixList();
            if (!contents.contains(MEDIA_PREFIX)) {
                contents.insertElementAt(MEDIA_PREFIX, 0);
                PackageManager.setContentPrefixList(contents);
                PackageManager.commitContentPrefixList();
            }
        } catch (Throwable t) {
            BDJTrace.error("JMF prefixes not registered: " + t);
        }
    }

    /** The AppProxy of an application for Xlets: its commands run on the system queue. */
    private static final class AppProxyAdapter implements AppProxy {
        private final XletCommandInterface m_app;

        AppProxyAdapter(XletCommandInterface app) {
            m_app = app;
        }

        public int getState() {
            return m_app.getState();
        }

        public void start() {
            start(new String[0]);
        }

        public void start(String[] args) {
            final String[] copy = args == null ? new String[0] : args.clone();
            post(() -> m_app.startBDJApp(copy));
        }

        public void stop(final boolean forced) {
            post(() -> stopApp(m_app, forced));
        }

        public void pause() {
            post(() -> m_app.pauseBDJApp());
        }

        public void resume() {
            post(() -> m_app.resumeBDJApp());
        }

        public void addAppStateChangeEventListener(AppStateChangeEventListener listener) {
            m_app.addAppStateChangeEventListener(listener);
        }

        public void removeAppStateChangeEventListener(AppStateChangeEventListener listener) {
            m_app.removeAppStateChangeEventListener(listener);
        }

        private void post(BDJSystemEventObject command) {
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPermission(new AppsControlPermission());
            }
            BDJEventQueue.postSystemEvent(command);
        }

        public String toString() {
            return "AppProxy(" + m_app + ")";
        }
    }

    private BDJAppManager() {
    }
}
