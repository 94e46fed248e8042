package com.cl.bdj.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.TestDisc;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.junit.Test;

/** J16: with FileOutput and LogFile set, the trace goes to that file only; the event queue watch runs. */
public class CoreSystemTest {

    @Test
    public void j16TraceToLogFileAndEventQueueWatch() throws Exception {
        File log = File.createTempFile("bdj", ".log");
        File registry = File.createTempFile("bdj", ".properties");
        String settings = "FileOutput=1\nLogFile=" + log + "\nEnableEventQueueWatch=1\nTraceAppManager=1\n";
        Files.write(registry.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        System.setProperty("bdj.registry", registry.getPath());
        final StringBuffer err = new StringBuffer();
        final PrintStream stderr = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                stderr.write(b);
                err.append((char) b);
            }
        }, true));
        File disc = new TestDisc("core-system").line("disc id=000000000000000000000000000000c2 org=0x7fff0001")
                .line("title number=1").line("app org=0x7fff0001 id=0x1 jar=00001 class=core.Probe args=block")
                .jar("00001", "core-probe").write();
        Host.start(disc, 1);

        // the Xlet's listener holds its event queue 8 s: reported once, with the stack where it waits
        TestDisc.await("probe 1: app 1 2->0", 10000);
        String text = "";
        for (int i = 0; i < 80 && !text.contains("core.Probe.stateChange"); i++) {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("event queue BDJEventQueue(BDJEventQueueThread-core.Probe) busy on one event"));
        assertTrue(text, text.contains("core.Probe.stateChange"));
        // idle and stopped queues are not reported
        Thread.sleep(4000);
        AppProxy app = AppsDatabase.getAppsDatabase().getAppProxy(new AppID(0x7fff0001, 1));
        app.stop(true);
        for (int i = 0; i < 50 && app.getState() != AppProxy.NOT_LOADED; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(2500);
        text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(text, 1, text.split("busy on one event", -1).length - 1);
        assertFalse(text, text.contains("event queue died"));
        assertTrue(text, text.contains(
                "[BDJ] state change succeeded : BDJAppProxy (2147418113, 1, core.Probe), 0 -> 1"));
        assertFalse(err.toString(), err.toString().contains("[BDJ"));
    }
}
