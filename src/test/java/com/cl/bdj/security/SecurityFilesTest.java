package com.cl.bdj.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.TestDisc;

import java.io.File;
import java.nio.file.Files;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.net.rc.RCPermission;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J13 behind the installed security manager: src/test/xlets/security-files in an unsigned Xlet (1),
 * a signed one (4001, its permission request file grants persistent storage), one whose request
 * file was altered after signing (4002, its JAR fails the check), one signed by a key under no disc root (4003)
 * and one of organisation 0x0fff0001 (4005, its request file has a credential: organisation 0x7fff0002's file
 * 1/secret.dat to read, not to write).
 */
public class SecurityFilesTest {

    private static File s_ada;

    @BeforeClass
    public static void start() throws Exception {
        File storage = Files.createTempDirectory("bdj-storage").toFile().getCanonicalFile();
        System.setProperty("bdj.host.storage", storage.getPath());
        s_ada = new File(storage, "ADA");
        new File(s_ada, "7fff0002/1").mkdirs();
        Files.write(new File(s_ada, "7fff0002/1/secret.dat").toPath(), "secret".getBytes());

        TestDisc disc = new TestDisc("security").line("disc id=000000000000000000000000000000e1 org=0x7fff0001")
                .line("title number=1");
        String[] ids = { "0x0001", "0x4001", "0x4002", "0x4003" };
        for (int i = 0; i < ids.length; i++) {
            disc.line("app org=0x7fff0001 id=" + ids[i] + " jar=0000" + (i + 1)
                    + " class=sec.FilesXlet control=autostart args=" + s_ada).jar("0000" + (i + 1), "security-files");
        }
        File folder = disc.line("app org=0x0fff0001 id=0x4005 jar=00005 class=sec.FilesXlet control=autostart args=" + s_ada)
                .jar("00005", "security-files").write();
        SecurityKeys keys = new SecurityKeys(folder);
        keys.writeRoot(folder, "app.discroot.crt");
        keys.sign(new File(folder, "BDMV/JAR/00002.jar"), "app");
        keys.sign(new File(folder, "BDMV/JAR/00003.jar"), "app");
        // altered after signing: a blank line added
        SecurityKeys.editRequestFile(new File(folder, "BDMV/JAR/00003.jar"), "</n:permissionrequestfile>", "</n:permissionrequestfile>\n");
        keys.sign(new File(folder, "BDMV/JAR/00004.jar"), "other");
        File jar5 = new File(folder, "BDMV/JAR/00005.jar");
        SecurityKeys.editRequestFile(jar5, "orgid=\"0x7fff0001\" appid=\"0x4001\">", "orgid=\"0x0fff0001\" appid=\"0x4005\">"
                + keys.credential("persistentfilecredential", 0, 0x0fff0001, 0x4005, null, "7fff0002/1/secret.dat"));
        keys.sign(jar5, "app");
        Host.start(folder, 1);
    }

    private static void expect(String app, String attempt, String result) throws Exception {
        TestDisc.await("^FILES " + app + " " + attempt + " " + result + "$", 20000);
    }

    @Test
    public void unsignedIsRefusedSignedUsesItsOwnStorage() throws Exception {
        expect("1", "jar", "ok:\\d+");
        for (String attempt : new String[] { "disc", "vfs", "property", "write", "other-read" }) {
            expect("1", attempt, "SecurityException");
        }
        expect("4001", "property", "ok:" + Pattern.quote(s_ada + "/"));
        expect("4001", "write", "ok");
        expect("4001", "read", "ok:data-4001");
        expect("4001", "other-write", "SecurityException");
        expect("4001", "other-read", "SecurityException");
        // no bd-vfs in its request file, and the disc is read-only outside the file access info
        expect("4001", "vfs", "SecurityException");
        expect("4001", "disc", "SecurityException");
        assertEquals("data-4001", new String(Files.readAllBytes(new File(s_ada, "7fff0001/4001/save.dat").toPath())));
        // 4005's request file, of organisation 0x0fff0001 written with its zero, has a credential to read the other's file
        expect("4005", "other-read", "ok:secret");
        expect("4005", "other-rw", "SecurityException");
    }

    /** A trailing star grants the return channel targets of that prefix, in a permission collection too. */
    @Test
    public void returnChannelPrefixIsGranted() {
        PermissionCollection granted = new Permissions();
        granted.add(new RCPermission("target:0123*"));
        assertTrue(granted.implies(new RCPermission("target:012345")));
        assertFalse(granted.implies(new RCPermission("target:0124")));
    }

    /**
     * Signed by app id, but a signer under no disc root loses the request file (the rights of none),
     * and a JAR that fails its signature check is not loaded: that application fails to start.
     */
    @Test
    public void badJarSignaturesLoseTheRequestFileOrTheStart() throws Exception {
        expect("4003", "property", "ok:.*");
        for (String attempt : new String[] { "write", "read", "buda" }) {
            expect("4003", attempt, "SecurityException");
        }
        expect("4003", "jar", "ok:\\d+");

        AppProxy altered = AppsDatabase.getAppsDatabase().getAppProxy(new AppID(0x7fff0001, 0x4002));
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
        altered.addAppStateChangeEventListener(e -> events.add(e.getFromState() + "->" + e.getToState() + " " + e.hasFailed()));
        altered.start();
        assertEquals("2->0 true", events.poll(10, TimeUnit.SECONDS));
        assertEquals(AppProxy.NOT_LOADED, altered.getState());
        TestDisc.assertNoLine("FILES 4002");
    }
}
