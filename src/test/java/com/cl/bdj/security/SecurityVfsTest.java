package com.cl.bdj.security;

import host.Host;
import host.TestDisc;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12: a signed Xlet (src/test/xlets/security-vfs, its request file grants the VFS and the binding
 * unit area) asks for updates with the manifests its test put in the organisation's BUDA folder, in
 * the order nosig, otherorg, bad, cred (assets of another organisation, granted by credentials), good; then
 * disables and enables a clip.
 */
public class SecurityVfsTest {

    private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<manifest xmlns=\"urn:BDA:bdmv;manifest\" ID=\"0x00000001\" orgID=\"0x%s\" discID=\"0x%s\">\n"
            + " <Assets>\n"
            + "  <Asset VPFilename=\"BDMV/JAR/00002.jar\"><BUDAFile name=\"7fff0001/%s\"/></Asset>\n"
            + "  <Asset VPFilename=\"BDMV/STREAM/00005.m2ts\"><BUDAFile name=\"7fff0001/00005.m2ts\"/></Asset>\n"
            + " </Assets>\n</manifest>\n";
    /** Assets of the other organisation, each granted by a credential of the request file. */
    private static final String CREDENTIALS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<manifest xmlns=\"urn:BDA:bdmv;manifest\" ID=\"0x00000002\" orgID=\"0x7fff0001\" discID=\"0x%s\">\n <Assets>\n"
            + "  <Asset VPFilename=\"BDMV/JAR/00003.jar\" credentialID=\"1\"><BUDAFile name=\"7fff0002/a.jar\"/></Asset>\n"
            + "  <Asset VPFilename=\"BDMV/JAR/00004.jar\" credentialID=\"2\"><BUDAFile name=\"7fff0002/b.jar\"/></Asset>\n"
            + " </Assets>\n <Credentials><Credential id=\"1\" grantorHash=\"%s\"/></Credentials>\n</manifest>\n";
    private static final String DISC_ID = "0123456789abcdef0123456789abcdef";
    private static File s_folder;

    @BeforeClass
    public static void start() throws Exception {
        File storage = Files.createTempDirectory("bdj-storage").toFile().getCanonicalFile();
        System.setProperty("bdj.host.storage", storage.getPath());
        File org = new File(storage, "BUDA/7fff0001");
        org.mkdirs();
        Files.write(new File(org, "00002.jar").toPath(), "jar".getBytes());
        new File(storage, "BUDA/7fff0002").mkdirs();
        Files.write(new File(storage, "BUDA/7fff0002/a.jar").toPath(), "a".getBytes());
        Files.write(new File(storage, "BUDA/7fff0002/b.jar").toPath(), "b".getBytes());

        File folder = s_folder = new TestDisc("vfs").line("disc id=" + DISC_ID + " org=0x7fff0001").line("title number=1")
                .line("app org=0x7fff0001 id=0x4010 jar=00010 class=vfs.VfsXlet control=autostart"
                        + " args=nosig,otherorg,bad,cred,good")
                .jar("00010", "security-vfs").write();
        SecurityKeys keys = new SecurityKeys(folder);
        keys.writeRoot(folder, "app.discroot.crt");
        keys.writeRoot(folder, "bu.discroot.crt");
        // a.jar's credential is signed over the grantor hash that the manifest names, b.jar's over the root's
        byte[] hash = keys.hash("other");
        SecurityKeys.editRequestFile(new File(folder, "BDMV/JAR/00010.jar"), "</n:permissionrequestfile>",
                keys.credential("bd-bindingunitareacredential", 1, 0x7fff0001, 0x4010, hash, "7fff0002/a.jar")
                        + keys.credential("bd-bindingunitareacredential", 1, 0x7fff0001, 0x4010, null, "7fff0002/b.jar")
                        + "</n:permissionrequestfile>");
        keys.sign(new File(folder, "BDMV/JAR/00010.jar"), "app");

        byte[] good = String.format(MANIFEST, "7fff0001", DISC_ID, "00002.jar").getBytes("UTF-8");
        byte[] other = String.format(MANIFEST, "7fff0002", DISC_ID, "00002.jar").getBytes("UTF-8");
        write(org, "good", good, keys.signManifest(good));
        write(org, "otherorg", other, keys.signManifest(other));
        // altered after signing: the signature is good's
        write(org, "bad", String.format(MANIFEST, "7fff0001", DISC_ID, "00003.jar").getBytes("UTF-8"),
                keys.signManifest(good));
        write(org, "nosig", good, null);
        byte[] cred = String.format(CREDENTIALS, DISC_ID, String.format("%040x", new BigInteger(1, hash))).getBytes("UTF-8");
        write(org, "cred", cred, keys.signManifest(cred));
        Host.start(folder, 1);
    }

    private static void write(File dir, String name, byte[] manifest, byte[] signature) throws Exception {
        Files.write(new File(dir, name + ".xml").toPath(), manifest);
        if (signature != null) {
            Files.write(new File(dir, name + ".sf").toPath(), signature);
        }
    }

    @Test
    public void updateNeedsAVerifiedManifestAndClipsAreDisabled() throws Exception {
        TestDisc.await("^VFS bad PreparingFailedException .*incorrect.* state 1$", 20000);
        TestDisc.await("^VFS cred ok state 3$", 5000);
        TestDisc.await("^VFS good ok state 3$", 5000);
        TestDisc.await("^VFS disable true enabled false true disabled \\[00005\\]$", 5000);
        TestDisc.await("^VFS enable true enabled true disabled \\[\\]$", 5000);
    }

    @Test
    public void missingSignatureAndForeignManifestFail() throws Exception {
        TestDisc.await("^VFS nosig PreparingFailedException .*doesn't exist.* state 1$", 20000);
        TestDisc.await("^VFS otherorg PreparingFailedException .*Format Error.* state 1$", 20000);
    }

    /** A BU root certificate that cannot be read fails every update (its unknown failure), foreign or not. */
    @Test
    public void unreadableRootCertificateFailsTheUpdate() throws Exception {
        TestDisc.await("^VFS enable ", 20000);
        Files.write(new File(s_folder, "CERTIFICATE/bu.discroot.crt").toPath(), "not a certificate".getBytes());
        AppProxy app = AppsDatabase.getAppsDatabase().getAppProxy(new AppID(0x7fff0001, 0x4010));
        app.stop(true);
        for (int i = 0; i < 50 && app.getState() != AppProxy.NOT_LOADED; i++) {
            Thread.sleep(100);
        }
        app.start();
        TestDisc.await("^VFS otherorg PreparingFailedException .*could not be verified.* state 1$", 20000);
        TestDisc.await("^VFS good PreparingFailedException .*could not be verified.* state 1$", 5000);
    }
}
