package com.cl.bdj.appmanager;

import static org.junit.Assert.assertEquals;

import host.Host;
import host.TestDisc;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1 and J2 through the app manager. Title 1: a signed autostart Xlet (4001, its permission
 * request file grants lifecycle control) that starts a present one (2, which ends itself), and a
 * disc-bound autostart one (5). Title 2: 5 again, 4001 as present, an unsigned autostart Xlet (3)
 * and two present ones, 4 (pauses itself once, refuses a conditional destroy) and 6 (its JAR is
 * missing). All are src/test/xlets/core-probe, in one JAR signed by the disc's root certificate.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreTitleTest {

    private static final int ORG = 0x7fff0001;

    @BeforeClass
    public static void start() throws Exception {
        TestDisc disc = new TestDisc("core").line("disc id=000000000000000000000000000000c1 org=0x7fff0001")
                .line("title number=1")
                .line(app(0x4001, "autostart title start=2,hello")).line(app(2, "present title quit"))
                .line(app(5, "autostart disc"))
                .line("title number=2").line(app(5, "autostart disc")).line(app(0x4001, "present title"))
                .line(app(3, "autostart title start=4")).line(app(4, "present title refuse,nap"))
                .line(app(6, "present title").replace("jar=00001", "jar=00009"))
                .jar("00001", "core-probe");
        File folder = disc.signWithDiscRoot("00001").write();
        Host.start(folder, 1);
    }

    @Test
    public void j1TitleStartsItsAutostartXlets() throws Exception {
        TestDisc.await("probe 4001: initXlet org=7fff0001 args=start=2\\|hello$", 10000);
        TestDisc.await("probe 4001: startXlet", 5000);
        TestDisc.await("probe 5: startXlet", 5000);
        // the present Xlet waits for 4001
        TestDisc.await("probe 4001: app 2 state 2 before start", 5000);
    }

    @Test
    public void j2aLifecycleThroughAppProxyAndTitleChange() throws Exception {
        // 4001's listener sees 2 started by it, then ending itself (notifyDestroyed: no destroyXlet)
        TestDisc.await("probe 2: startXlet", 10000);
        TestDisc.await("probe 4001: app 2 2->0$", 5000);
        TestDisc.await("probe 4001: app 2 0->1$", 5000);
        AppProxy two = proxy(2);
        for (int i = 0; i < 50 && (two.getState() != AppProxy.NOT_LOADED || runningApps() != 2); i++) {
            Thread.sleep(100);
        }
        assertEquals(AppProxy.NOT_LOADED, two.getState());
        assertEquals("apps with threads (4001, 5)", 2, runningApps());
        TestDisc.assertNoLine("probe 2: destroyXlet");

        TestDisc.clearOutput();
        Host.selectTitle(2);
        TestDisc.await("probe 4001: destroyXlet true", 5000);
        TestDisc.await("probe 3: startXlet", 10000);
        assertEquals(AppProxy.STARTED, proxy(5).getState());
        TestDisc.assertNoLine("probe 5: (initXlet|destroyXlet)");
        // title-bound: ended although title 2 has it too (there present, so not started)
        assertEquals(AppProxy.NOT_LOADED, proxy(0x4001).getState());
    }

    /**
     * Lifecycle control: unsigned Xlets may not; the Xlet's own pause and resume request; wrong
     * states and a refused destroy change nothing.
     */
    @Test
    public void j2bControlRules() throws Exception {
        TestDisc.await("probe 3: start 4 refused", 10000);
        AppProxy four = proxy(4);
        Events events = new Events(four);
        assertEquals(AppProxy.NOT_LOADED, four.getState());
        four.pause();
        events.expect("2->3 failed");
        four.resume();
        events.expect("2->0 failed");
        four.start();
        events.expect("2->0");
        // it pauses itself and asks to be resumed
        events.expect("0->3");
        events.expect("3->0");
        four.start();
        events.expect("0->0 failed");
        four.resume();
        events.expect("0->0 failed");
        four.pause();
        events.expect("0->3");
        TestDisc.await("probe 4: pauseXlet", 5000);
        four.resume();
        events.expect("3->0");
        four.stop(false);
        events.expect("0->1 failed");
        TestDisc.await("probe 4: destroyXlet false", 5000);
        assertEquals(AppProxy.STARTED, four.getState());
        four.stop(true);
        events.expect("0->1");
        TestDisc.await("probe 4: destroyXlet true", 5000);
        for (int i = 0; i < 50 && four.getState() != AppProxy.NOT_LOADED; i++) {
            Thread.sleep(100);
        }
        assertEquals(AppProxy.NOT_LOADED, four.getState());
    }

    /** An Xlet whose JAR is missing fails to start, and is left NOT_LOADED (so it fails again). */
    @Test
    public void j2cMissingJarFailsTheStart() throws Exception {
        TestDisc.await("probe 3: startXlet", 10000);
        AppProxy six = proxy(6);
        Events events = new Events(six);
        for (int i = 0; i < 2; i++) {
            six.start();
            events.expect("2->0 failed");
            Thread.sleep(300);
            assertEquals(AppProxy.NOT_LOADED, six.getState());
        }
    }

    private static final class Events implements AppStateChangeEventListener {
        private final LinkedBlockingQueue<String> m_events = new LinkedBlockingQueue<String>();

        Events(AppProxy proxy) {
            proxy.addAppStateChangeEventListener(this);
        }

        public void stateChange(AppStateChangeEvent e) {
            m_events.add(e.getFromState() + "->" + e.getToState() + (e.hasFailed() ? " failed" : ""));
        }

        void expect(String event) throws InterruptedException {
            assertEquals(event, m_events.poll(5, TimeUnit.SECONDS));
        }
    }

    private static String app(int id, String how) {
        String[] w = how.split(" ");
        return "app org=0x7fff0001 id=0x" + Integer.toHexString(id) + " jar=00001 class=core.Probe control=" + w[0]
                + " binding=" + w[1] + (w.length > 2 ? " args=" + w[2] : "");
    }

    private static AppProxy proxy(int id) {
        return AppsDatabase.getAppsDatabase().getAppProxy(new AppID(ORG, id));
    }

    /** The number of applications that have live threads. */
    private static int runningApps() {
        Set<ThreadGroup> groups = new HashSet<ThreadGroup>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getThreadGroup() instanceof BDJThreadGroup) {
                groups.add(t.getThreadGroup());
            }
        }
        return groups.size();
    }

}
