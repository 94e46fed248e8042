package com.cl.bdj.titleinfo;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.Controller;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.RatingDimension;
import javax.tv.service.ReadPermission;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

import org.bluray.net.BDLocator;

public class SIManagerImp extends SIManager {

    /**
     * Event run on the system event queue whose only effect is assigning the static Manager, so
     * construction, including its native queries and monitor thread start, happens on that queue's
     * thread.
     */
    private static class CreateSIManagerEvent implements BDJSystemEventObject {
        /**
         * create SIManager object
         */
        public void callEvent() {
            Manager = new SIManagerImp();
        }

        public void release() {
        }
    }

    // Constant
    private static final int ERROR = -1;
    /**
     * Result codes compared against BDJTitleInfoHelper.checkRetrieveElement: CHECK_SUCCESS gives
     * success, DATA_UNAVAIL gives DATA_UNAVAILABLE, and ERROR is only the starting value before a
     * check.
     */
    private static final int CHECK_SUCCESS = 1;

    private static final int DATA_UNAVAIL = -2;
    private static final int FIRST_PLAY = 0xFFFF;
    private static final int TOP_MENU = 0x0;

    /**
     * Guards creation and release of Manager so at most one creation event is posted at a time.
     */
    private static final Object InstanceLock = new Object();
    private static SIManagerImp Manager = null;

    /**
     * Holds InstanceLock while the creation event runs, so a concurrent caller waits for that same
     * event instead of posting a second one.
     */
    public static SIManagerImp getInstance() {
        synchronized (InstanceLock) {
            if (null == Manager) {
                // Blocks until callEvent has assigned Manager; the read after the lock relies on
                // this wait having finished.
                BDJEventQueue.postSystemEvent(new CreateSIManagerEvent()).waitForEventFinish();
            }
        }
        return Manager;
    }

    /**
     * Ends the monitor loop and drops the singleton; the next getInstance builds a fresh instance
     * with a new map and thread.
     */
    public static void release() {
        synchronized (InstanceLock) {
            if (Manager != null) {
                Manager.StopServiceMonitor();
            }
            Manager = null;
        }
    }

    public static void notifyServiceComponentChange(final int title_num, final int playlist_id,
            final int playitem_id) {
        synchronized (InstanceLock) {
            // Returns without work when no manager exists, so this is harmless before getInstance
            // or after release.
            if (null == Manager) {
                return;
            }
        }

        StringBuffer buff = new StringBuffer();
        buff.append("bd://");
        buff.append(Integer.toHexString(title_num));

        final ServiceDetailsImp service = Manager.getServiceDetail(buff.toString());
        if (null == service) {
            if (RegistryHelper.isDebugLogEnabled()) {
                BDJTrace.error("Can't get service info!");
            }
            return;
        }
        Runnable notify = new Runnable() {
            public void run() {
                STNComponentTable curNumOfComps = BDJTitleInfoHelper
                        .getEachComponentLengthFromC(playitem_id, StringUtil.toZeroPadString(
                                playlist_id, 5));
                service.notifyServiceComponentChange(playlist_id, playitem_id, curNumOfComps);
            }
        };
        // A new thread is used so the caller doesn't wait for the native component lookup or for
        // the service's notification.
        new Thread(notify, "notifyServiceComponentChange").start();
    }

    /**
     * Resyncs the cached services with native title data. currentInfo holds [first-play exists,
     * top-menu exists, title count] and is compared with the previous snapshot in
     * m_InnerTitleInfoFlag, adding or removing only the entries that differ.
     */
    public static void updateServiceInfo() {
        synchronized (InstanceLock) {
            if (null == Manager) {
                return;
            }
        }
        int[] currentInfo = { 0, 0, 0 };
        currentInfo[2] = BDJTitleInfoHelper.getTitleCountFromC();
        // A count of -1 from native code aborts with TitleInfoError before the map or snapshot is
        // touched.
        if (-1 == currentInfo[2]) {
            throw new TitleInfoError();
        }

        currentInfo[0] = BDJTitleInfoHelper.isTitleExist(FIRST_PLAY) ? 1 : 0;
        currentInfo[1] = BDJTitleInfoHelper.isTitleExist(TOP_MENU) ? 1 : 0;

        // Same lock as filterServices, getServiceDetail and initServiceInfo, so readers never see
        // the map and m_aoTitleList out of step.
        synchronized (Manager.m_ServiceDetailsMap) {
            String key = null;
            if (currentInfo[0] != Manager.m_InnerTitleInfoFlag[0]) {
                StringBuffer buff = new StringBuffer();
                buff.append("bd://");
                buff.append(Integer.toHexString(FIRST_PLAY));
                key = buff.toString();
                if (0 == currentInfo[0]) {
                    Manager.m_ServiceDetailsMap.remove(key);
                } else {
                    Manager.m_ServiceDetailsMap.put(key, new ServiceDetailsImp(FIRST_PLAY));
                }
            }
            if (currentInfo[1] != Manager.m_InnerTitleInfoFlag[1]) {
                StringBuffer buff = new StringBuffer();
                buff.append("bd://");
                buff.append(Integer.toHexString(TOP_MENU));
                key = buff.toString();
                if (0 == currentInfo[1]) {
                    Manager.m_ServiceDetailsMap.remove(key);
                } else {
                    Manager.m_ServiceDetailsMap.put(key, new ServiceDetailsImp(TOP_MENU));
                }
            }
            // titles are numbered from 1 to the title count
            if (currentInfo[2] > Manager.m_InnerTitleInfoFlag[2]) {
                for (int i = Manager.m_InnerTitleInfoFlag[2]; i < currentInfo[2]; i++) {
                    StringBuffer buff = new StringBuffer();
                    buff.append("bd://");
                    buff.append(Integer.toHexString(i + 1));
                    key = buff.toString();
                    Manager.m_ServiceDetailsMap.put(key, new ServiceDetailsImp(i + 1));
                }
            } else if (currentInfo[2] < Manager.m_InnerTitleInfoFlag[2]) {
                for (int i = currentInfo[2]; i < Manager.m_InnerTitleInfoFlag[2]; i++) {
                    StringBuffer buff = new StringBuffer();
                    buff.append("bd://");
                    buff.append(Integer.toHexString(i + 1));
                    key = buff.toString();
                    Manager.m_ServiceDetailsMap.remove(key);
                }
            }
            // Every remaining entry is re-initialised and its service collected, so the new title
            // list follows HashMap iteration order rather than the first-play, top-menu, 1..n
            // order built by initServiceInfo.
            Iterator it = Manager.m_ServiceDetailsMap.values().iterator();
            ArrayList list = new ArrayList();
            while (it.hasNext()) {
                ServiceDetailsImp serviceDetails = (ServiceDetailsImp) it.next();
                serviceDetails.initServiceInfo();
                list.add(serviceDetails.getService());
            }
            // The toArray call needs every getService result to be a TitleImp, otherwise it throws
            // ArrayStoreException.
            Manager.m_aoTitleList = (TitleImp[]) list.toArray(new TitleImp[0]);
            // The new snapshot becomes the baseline for the next comparison.
            Manager.m_InnerTitleInfoFlag = currentInfo;
        }
    }

    static boolean s_bIsCancel = false;
    static boolean s_bIsExecute = false;

    /**
     * Titles returned by filterServices; replaced as a whole under the map lock, never edited in
     * place.
     */
    private TitleImp[] m_aoTitleList = null;
    /**
     * Last seen snapshot: [0] first play exists (1/0), [1] top menu exists (1/0), [2] title count.
     */
    private int[] m_InnerTitleInfoFlag = { 0, 0, 0 };
    private boolean m_MonitorService = false;
    /**
     * FIFO queue of pending requests, taken from index 0; it also serves as the monitor for the
     * monitor thread's wait and notify.
     */
    private ArrayList m_RequestList = new ArrayList();
    private HashMap m_ServiceDetailsMap = new HashMap();
    private Thread m_ServiceMonitor = null;
    private String m_strPreferLanguage = null;

    /**
     * The map is filled before the monitor thread starts, so no queued request is looked up
     * against an empty map.
     */
    public SIManagerImp() {
        initServiceInfo();
        StartServiceMonitor();
    }

    protected void finalize() throws Throwable {
        StopServiceMonitor();
        super.finalize();
    }

    /**
     * notifyAll wakes the monitor thread if it is waiting on an empty list.
     */
    public void addRequest(SIRequest request) {
        synchronized (m_RequestList) {
            m_RequestList.add(request);
            m_RequestList.notifyAll();
        }
    }

    /**
     * Only a request still in the queue can be cancelled; once processRequest has removed it, this
     * returns false and no CANCELED failure is sent.
     */
    public boolean cancelRequest(SIRequest request) {
        synchronized (m_RequestList) {
            if (!m_RequestList.contains(request)) {
                return false;
            }
            boolean result = m_RequestList.remove(request);
            if (result) {
                ((SIRequestImp) request).notifyFailure(SIRequestFailureType.CANCELED);
            }
            return result;
        }
    }

    /**
     * A null filter returns all titles; otherwise each title is kept when filter.accept returns
     * true, preserving the order of m_aoTitleList.
     */
    public ServiceList filterServices(ServiceFilter filter) {

        synchronized (m_ServiceDetailsMap) {
            if (null == filter) {
                return new ServiceListImp(m_aoTitleList);
            }
            Vector oTitleList = new Vector();
            for (int i = 0; i < m_aoTitleList.length; i++) {
                boolean bIsWantTitle = filter.accept(m_aoTitleList[i]);
                // if the title as filter in this loop, save it
                if (bIsWantTitle) {
                    oTitleList.add(m_aoTitleList[i]);
                }
            }
            // copy data as array type
            TitleImp[] aoTitleList = new TitleImp[oTitleList.size()];
            oTitleList.copyInto(aoTitleList);
            // return ServiceListImp object
            return new ServiceListImp(aoTitleList);
        }
    }

    public String getPreferredLanguage() {
        return m_strPreferLanguage;
    }

    /**
     * Only the name "BD_ROM_PARENTAL_LOCK" is accepted; any other name throws SIException, and a
     * null name throws NullPointerException from equals.
     */
    public RatingDimension getRatingDimension(String name) throws SIException {
        if (!name.equals("BD_ROM_PARENTAL_LOCK")) {
            throw new SIException();
        }
        return new RatingDimensionImp("BD_ROM_PARENTAL_LOCK");
    }

    /**
     * Parses the locator's external form as a BDLocator, checks ReadPermission, then accepts it
     * only when it names a title number of 0 or more that native code reports as existing. Each
     * call returns a new TitleImp rather than the cached one.
     */
    public Service getService(Locator locator) throws InvalidLocatorException, NullPointerException {

        if (locator == null) {
            throw new NullPointerException();
        }
        // the input locator is invalid format
        BDLocator oBDLocator = null;
        try {
            oBDLocator = new BDLocator(locator.toExternalForm());
        } catch (org.davic.net.InvalidLocatorException e) {
            // The DAVIC parse failure is rethrown as the JavaTV InvalidLocatorException that this
            // method declares.
            throw new InvalidLocatorException(locator);
        }
        // check the permission: Security Manager check read permission
        System.getSecurityManager().checkPermission(new ReadPermission(locator));
        // get the service information
        int nLocatorTitleNumber = oBDLocator.getTitleNumber();
        oBDLocator.getPlayListId();

        // A locator without a title number yields -1 and is rejected here, while top menu (0) and
        // first play (0xFFFF) pass if they exist.
        if (-1 < nLocatorTitleNumber && BDJTitleInfoHelper.isTitleExist(nLocatorTitleNumber)) {
            return new TitleImp(nLocatorTitleNumber);
        } else {
            throw new InvalidLocatorException(locator);
        }
    }

    public String[] getSupportedDimensions() {
        String[] strSupportDimension = new String[1];
        strSupportDimension[0] = "BD_ROM_PARENTAL_LOCK";
        return strSupportDimension;
    }

    public Transport[] getTransports() {
        Transport[] aSupportTransport = new Transport[1];
        aSupportTransport[0] = new TransportImp("BD_ROM");
        return aSupportTransport;
    }

    /**
     * Only checks that the locator parses as a BDLocator and that the caller has ReadPermission;
     * nothing else is done with it here.
     */
    public void registerInterest(Locator locator, boolean active) throws InvalidLocatorException {

        if (locator == null) {
            throw new NullPointerException();
        }
        // the input locator is invalid format
        try {
            new BDLocator(locator.toExternalForm());
        } catch (org.davic.net.InvalidLocatorException e) {
            throw new InvalidLocatorException(locator);
        }
        // check the permission: Security Manager check read permission
        System.getSecurityManager().checkPermission(new ReadPermission(locator));
    }

    /**
     * No permission check is made here; the returned type-5 request is always failed with
     * DATA_UNAVAILABLE by processRequest.
     */
    public SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException {
        if (locator == null) {
            throw new NullPointerException();
        }
        BDLocator bdLocator = null;
        if (locator instanceof BDLocator) {
            bdLocator = (BDLocator) locator;
        } else {
            try {
                bdLocator = new BDLocator(locator.toExternalForm());
            } catch (org.davic.net.InvalidLocatorException e) {
                throw new InvalidLocatorException(locator);
            }
        }
        // request type 5: program event
        return new SIRequestImp(requestor, bdLocator, 5);
    }

    /**
     * The permission check comes before parsing, so a caller without ReadPermission gets
     * SecurityException even for a malformed locator. Type 0 falls into processRequest's default
     * branch, a title lookup in the map.
     */
    public SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException {
        if (locator == null || requestor == null) {
            throw new NullPointerException();
        }

        System.getSecurityManager().checkPermission(new ReadPermission(locator));

        BDLocator oBLocator = null;
        if (locator instanceof BDLocator) {
            oBLocator = (BDLocator) locator;
        } else {
            try {
                oBLocator = new BDLocator(locator.toExternalForm());
            } catch (org.davic.net.InvalidLocatorException e) {
                // the input locator is invalid format
                throw new InvalidLocatorException(locator);
            }
        }
        // Rejects locators that carry no title number, since the later lookup is by title.
        if (oBLocator.getTitleNumber() == -1) {
            throw new InvalidLocatorException(locator);

        }
        // request type 0: service details
        return new SIRequestImp(requestor, oBLocator, 0);

    }

    /**
     * A null locator is not checked explicitly; it fails the instanceof test and then throws
     * NullPointerException from toExternalForm.
     */
    public SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException {
        if (requestor == null) {
            throw new NullPointerException();
        }
        BDLocator oBLocator = null;
        if (locator instanceof BDLocator) {
            oBLocator = (BDLocator) locator;
        } else {
            try {
                oBLocator = new BDLocator(locator.toExternalForm());
            } catch (org.davic.net.InvalidLocatorException e) {
                throw new InvalidLocatorException(locator);
            }
        }
        // a locator to an incompatible playlist is reported to the
        // SIRequestor as DATA_UNAVAILABLE
        if (!PlayListPlayer.isCompatiblePlaylist(oBLocator.getPlayListId())) {
            return new SIRequestImp(requestor, oBLocator, 4); // type 4 fails with DATA_UNAVAILABLE
        }

        System.getSecurityManager().checkPermission(new ReadPermission(locator));

        boolean bAssertionFlag = false;

        // the settings of complete assertion flag
        boolean bIsJarLocator = oBLocator.isJarFileItem();
        boolean bIsSoundLocator = oBLocator.isSoundItem();
        boolean bIsAVLocator = oBLocator.isPlayListItem();

        int nPlayListId = oBLocator.getPlayListId();

        // Jar-file and sound locators are rejected, as is a playlist-item locator without a
        // playlist id; everything else becomes a type-1 request.
        if (bIsJarLocator || bIsSoundLocator) {
            bAssertionFlag = true;
        }
        // a playlist item locator needs a playlist id
        if (bIsAVLocator && (-1 == nPlayListId)) {
            bAssertionFlag = true;
        }

        // invalid locator
        if (bAssertionFlag) {
            throw new InvalidLocatorException(locator);
        }

        // request type 1: SI element
        return new SIRequestImp(requestor, oBLocator, 1);

    }

    /**
     * The language is stored and returned by getPreferredLanguage as given, including null.
     */
    public void setPreferredLanguage(String language) {
        m_strPreferLanguage = language;
    }

    /**
     * The Thread is created only on the first call; a second call invokes start on the same Thread
     * again, which throws IllegalThreadStateException, so call it once per instance.
     */
    public void StartServiceMonitor() {
        if (null == m_ServiceMonitor) {
            m_ServiceMonitor = new Thread(new Runnable() {
                public void run() {
                    // Each pass holds the queue lock, waits while the queue is empty, then handles
                    // at most one request. The loop ends when a wake-up from StopServiceMonitor
                    // finds the flag false.
                    while (m_MonitorService) {
                        synchronized (m_RequestList) {

                            if (0 == m_RequestList.size()) {
                                try {
                                    // wait releases the queue lock, letting addRequest and
                                    // cancelRequest run while the thread sleeps.
                                    m_RequestList.wait();
                                } catch (InterruptedException e) {
                                    BDJTrace.printStack(e.getStackTrace());
                                }
                            }
                            try {
                                // processRequest runs with the queue lock held, so addRequest and
                                // cancelRequest block for the length of a retrieval. Any
                                // Throwable, such as JavaTVServiceError, is logged so the thread
                                // keeps running.
                                processRequest();
                            } catch (Throwable e) {
                                BDJTrace.printStack(e.getStackTrace());
                            }
                        }
                    }
                }
            }, "ServiceMonitor");
        }
        // The flag is set before start so the loop's first check sees true.
        m_MonitorService = true;
        m_ServiceMonitor.start();
    }

    public void StopServiceMonitor() {
        // Clears the flag, then wakes a waiting monitor thread so it rechecks the flag and leaves
        // its loop.
        m_MonitorService = false;
        synchronized (m_RequestList) {
            m_RequestList.notifyAll();
        }
    }

    // Return the ServiceDetailsImp stored under the given "bd://" key, or null
    private ServiceDetailsImp getServiceDetail(String key) {
        synchronized (m_ServiceDetailsMap) {
            Object obj = m_ServiceDetailsMap.get(key);
            if (null != obj) {
                return ((ServiceDetailsImp) obj);
            }
            return null;
        }
    }

    private void initServiceInfo() {
        synchronized (m_ServiceDetailsMap) {
            m_InnerTitleInfoFlag[2] = BDJTitleInfoHelper.getTitleCountFromC();
            // A title count of -1 from native code means title data is unavailable and throws
            // TitleInfoError.
            if (-1 == m_InnerTitleInfoFlag[2]) {
                throw new TitleInfoError();
            }

            m_InnerTitleInfoFlag[0] = BDJTitleInfoHelper.isTitleExist(FIRST_PLAY) ? 1 : 0;
            m_InnerTitleInfoFlag[1] = BDJTitleInfoHelper.isTitleExist(TOP_MENU) ? 1 : 0;

            ArrayList list = new ArrayList();
            String key = null;
            if (1 == m_InnerTitleInfoFlag[0]) {
                list.add(new TitleImp(FIRST_PLAY));
                StringBuffer buff = new StringBuffer();
                buff.append("bd://");
                buff.append(Integer.toHexString(FIRST_PLAY));
                key = buff.toString();
                if (!m_ServiceDetailsMap.containsKey(key)) {
                    m_ServiceDetailsMap.put(key, new ServiceDetailsImp(FIRST_PLAY));
                }
            }

            if (1 == m_InnerTitleInfoFlag[1]) {
                list.add(new TitleImp(TOP_MENU));
                StringBuffer buff = new StringBuffer();
                buff.append("bd://");
                buff.append(Integer.toHexString(TOP_MENU));
                key = buff.toString();
                if (!m_ServiceDetailsMap.containsKey(key)) {
                    m_ServiceDetailsMap.put(key, new ServiceDetailsImp(TOP_MENU));
                }
            }

            for (int i = 0; i < m_InnerTitleInfoFlag[2]; i++) {
                list.add(new TitleImp(i + 1));
                StringBuffer buff = new StringBuffer();
                buff.append("bd://");
                buff.append(Integer.toHexString(i + 1));
                key = buff.toString();
                if (!m_ServiceDetailsMap.containsKey(key)) {
                    m_ServiceDetailsMap.put(key, new ServiceDetailsImp(i + 1));
                }
            }
            m_aoTitleList = (TitleImp[]) list.toArray(new TitleImp[0]);
        }
    }

    /**
     * Takes the head request and dispatches on its type. Type 1 goes to the play item or title
     * lookup, 3 to components, 4 and 5 fail with DATA_UNAVAILABLE, and anything else, including 0,
     * is a title lookup. An empty queue, as after a stop wake-up, returns at once.
     */
    private void processRequest() {
        synchronized (m_RequestList) {
            if (0 == m_RequestList.size()) {
                return;
            }
            // Removed before it is handled, so cancelRequest can no longer find or cancel it.
            SIRequestImp request = (SIRequestImp) m_RequestList.remove(0);
            BDLocator locator = request.getRequestLocator();

            switch (request.getRequestType()) {
            case 1:
                // SI element
                if (locator.isPlayListItem()) {
                    retrieveSIElementInPlayItem(request, locator);
                } else {
                    // no title (-1): no details found, DATA_UNAVAILABLE
                    retrieveSIElementInTitle(request, locator);
                }
                break;
            case 3:
                // service component
                retrieveServiceComponent(request, locator.getTitleNumber());
                break;
            case 4:
            case 5:
                request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                break;
            default:
                retrieveSIElementInTitle(request, locator);
                break;
            }
        }
    }

    /**
     * Picks the playlist for the requested title. The title's default playlist is used unless it
     * is the current title with exactly one active playlist player in the Started state. In that
     * case the player's current playlist and play item are used. Otherwise the play item stays 0.
     */
    private void retrieveServiceComponent(SIRequestImp request, int reqTitleNum) {
        int nCurTitleNum = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
        String szPlayListID = null;
        int nPlayItemID = 0;

        if (nCurTitleNum != reqTitleNum) {
            szPlayListID = BDJTitleInfoHelper.getDefaultPlayListOfService(reqTitleNum);
        } else {
            BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(
                    BDJMediaControlHelper.TYPE_PLAYLIST);
            if ((null == players) || (1 != players.length)) {
                // no playlist player is active: use the default playlist of the service
                szPlayListID = BDJTitleInfoHelper.getDefaultPlayListOfService(reqTitleNum);
            } else if (Controller.Started != players[0].getState()) {
                // the playlist is not started
                szPlayListID = BDJTitleInfoHelper.getDefaultPlayListOfService(reqTitleNum);
            } else {
                // get current playlist which is played at this moment
                BDLocator locator = ((PlayListPlayer) players[0]).getCurrentLocator();
                szPlayListID = StringUtil.toZeroPadString(locator.getPlayListId(), 5);
                nPlayItemID = ((PlayListPlayer) players[0]).getCurrentPlayItem();
            }
        }
        // No default playlist for the title means there is nothing to describe, so the request
        // fails with DATA_UNAVAILABLE.
        if (null == szPlayListID) {
            request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }

        // get ServiceComponents
        ServiceComponent[] components = new PlayItemImp(szPlayListID, nPlayItemID).getComponents();
        // A null or empty component array is also reported as DATA_UNAVAILABLE rather than as an
        // empty success.
        if ((null == components) || (0 == components.length)) {
            request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }

        // create SIRetrievable object
        SIRetrievable[] retrievable = new SIRetrievable[components.length];
        for (int i = 0; i < retrievable.length; i++) {
            retrievable[i] = components[i];
        }
        request.notifySuccess(retrievable);
    }

    /**
     * Handles three cases by locator contents. No play item id (-1) gives a PlayList, component
     * tags give one BDJServiceComponent per tag, and otherwise a PlayItem. Each case is validated
     * with checkRetrieveElement, whose result maps to success, DATA_UNAVAILABLE, or UNKNOWN.
     */
    private void retrieveSIElementInPlayItem(SIRequestImp request, BDLocator locator) {
        // retrieve the specified playlist, play item or components
        int nTitleNumber = locator.getTitleNumber();
        int nPlayListId = locator.getPlayListId();
        // convert nPlayListID (int) to string
        String szPlayListName = StringUtil.toZeroPadString(nPlayListId, 5);
        int nPlayItemId = locator.getPlayItemId();
        String[] szComponent = locator.getComponentTags();
        int nCheckResult = ERROR;

        if (locator.getPlayItemId() == -1) {
            // the method shall return a PlayList object as the result
            PlayListImp oPlayList = new PlayListImp();

            // check whether the input valid request
            nCheckResult = BDJTitleInfoHelper.checkRetrieveElement(nTitleNumber, szPlayListName,
                    nPlayItemId, szComponent);
            if (nCheckResult == CHECK_SUCCESS) {
                // save the input information
                oPlayList.setPlayListName(szPlayListName);
                oPlayList.setPlayListId(nPlayListId);
                // notifies the SIRequest of a successful retrieval
                SIRetrievable[] aoSIRetrieve = new SIRetrievable[1];
                aoSIRetrieve[0] = oPlayList;
                request.notifySuccess(aoSIRetrieve);
            } else if (nCheckResult == DATA_UNAVAIL) {
                request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
            } else {
                request.notifyFailure(SIRequestFailureType.UNKNOWN);
            }
        } else if (locator.getComponentTags() != null) {

            String aszComponent[] = locator.getComponentTags();
            SIRetrievable[] aoSIRetrieve = new SIRetrievable[aszComponent.length];

            // Each iteration repeats the same checkRetrieveElement call with the full tag array;
            // the first non-success result fails the whole request and discards components built
            // so far.
            for (int i = 0; i < aszComponent.length; i++) {
                // check whether the input valid request
                nCheckResult = BDJTitleInfoHelper.checkRetrieveElement(nTitleNumber,
                        szPlayListName, nPlayItemId, szComponent);
                if (nCheckResult == CHECK_SUCCESS) {
                    // split szComponent[i] to two elements
                    String[] szComponentElement = StringUtil.split(aszComponent[i], ':');
                    int nStreamNum = Integer.parseInt(szComponentElement[1]);
                    BDJServiceComponent aoCheckComponent = null;

                    // last argument is the component type
                    if (szComponentElement[0].equals("V1")) {
                        // V1 always uses stream 1, whatever number the tag carries.
                        aoCheckComponent = new BDJServiceComponent(nTitleNumber, szPlayListName,
                                nPlayItemId, 1, STNComponentTable.PRIMARY_VIDEO);
                    } else if (szComponentElement[0].equals("V2")) {
                        aoCheckComponent = new BDJServiceComponent(nTitleNumber, szPlayListName,
                                nPlayItemId, nStreamNum, STNComponentTable.SECONDARY_VIDEO);
                    } else if (szComponentElement[0].equals("A1")) {
                        aoCheckComponent = new BDJServiceComponent(nTitleNumber, szPlayListName,
                                nPlayItemId, nStreamNum, STNComponentTable.PRIMARY_AUDIO);
                    } else if (szComponentElement[0].equals("A2")) {
                        aoCheckComponent = new BDJServiceComponent(nTitleNumber, szPlayListName,
                                nPlayItemId, nStreamNum, STNComponentTable.SECONDARY_AUDIO);
                    } else if (szComponentElement[0].equals("P")) {
                        aoCheckComponent = new BDJServiceComponent(nTitleNumber, szPlayListName,
                                nPlayItemId, nStreamNum, STNComponentTable.PG_TEXTST);
                    } else {
                        // An unrecognised type prefix fails the request with UNKNOWN and then
                        // throws JavaTVServiceError, which the monitor thread's catch logs.
                        request.notifyFailure(SIRequestFailureType.UNKNOWN);
                        throw new JavaTVServiceError();
                    }
                    aoSIRetrieve[i] = aoCheckComponent;
                } else if (nCheckResult == DATA_UNAVAIL) {
                    request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                    return;
                } else {
                    request.notifyFailure(SIRequestFailureType.UNKNOWN);
                    return;
                }
            }
            request.notifySuccess(aoSIRetrieve);
        } else {
            // The PlayItemImp is built before the check but only delivered when the check
            // succeeds.
            PlayItemImp oPlayItem = new PlayItemImp(szPlayListName, nPlayItemId);
            nCheckResult = BDJTitleInfoHelper.checkRetrieveElement(nTitleNumber, szPlayListName,
                    nPlayItemId, szComponent);
            if (nCheckResult == CHECK_SUCCESS) {
                // notifies the SIRequest of a successful retrieval
                SIRetrievable[] aoSIRetrieve = new SIRetrievable[1];
                aoSIRetrieve[0] = oPlayItem;
                request.notifySuccess(aoSIRetrieve);
            } else if (nCheckResult == DATA_UNAVAIL) {
                request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
            } else {
                request.notifyFailure(SIRequestFailureType.UNKNOWN);
            }
        }
    }

    private void retrieveSIElementInTitle(SIRequestImp request, BDLocator locator) {
        // retrieve the service detail
        int nRetrieveTitleNumber = locator.getTitleNumber();
        StringBuffer buff = new StringBuffer();
        buff.append("bd://");
        buff.append(Integer.toHexString(nRetrieveTitleNumber));

        ServiceDetailsImp oServiceDetails = getServiceDetail(buff.toString());
        if (null != oServiceDetails) {
            SIRetrievable[] oaSIRetrievable = { oServiceDetails };
            request.notifySuccess(oaSIRetrievable);
        } else {
            request.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
        }
    }

}
