package com.cl.bdj.security;

import host.TestDisc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

/**
 * Test keys made by the JDK's keytool: "root" (the disc root certificate), "app" (issued by
 * root) and "other" (self-signed, under no disc root). JARs are signed as BD-J wants (SIG-BD00).
 */
final class SecurityKeys {

    private static final char[] PASS = "secret".toCharArray();
    private final KeyStore m_store = KeyStore.getInstance("PKCS12");

    SecurityKeys(File dir) throws Exception {
        File file = new File(dir, "keys.p12");
        keytool(file, "-alias", "root", "-dname", "CN=Disc Root,O=BDJTest.7fff0001", "-ext", "bc:c");
        keytool(file, "-alias", "app", "-dname", "CN=App,O=BDJTest.7fff0001", "-signer", "root");
        keytool(file, "-alias", "other", "-dname", "CN=Other,O=BDJTest.7fff0001");
        FileInputStream in = new FileInputStream(file);
        m_store.load(in, PASS);
        in.close();
    }

    private static void keytool(File store, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList("-genkeypair", "-keyalg", "RSA", "-validity", "3650"));
        cmd.addAll(Arrays.asList(args));
        TestDisc.tool("keytool", store.getPath(), cmd.toArray(new String[0]));
    }

    /** Writes the root certificate as <disc>/CERTIFICATE/<name>. */
    void writeRoot(File disc, String name) throws Exception {
        new File(disc, "CERTIFICATE").mkdirs();
        Files.write(new File(disc, "CERTIFICATE/" + name).toPath(), m_store.getCertificate("root").getEncoded());
    }

    /** Signs the JAR in place with the key of that alias and its chain. */
    void sign(File jar, String alias) throws Exception {
        JarSigner signer = new JarSigner.Builder((PrivateKey) m_store.getKey(alias, PASS), CertificateFactory
                .getInstance("X.509").generateCertPath(Arrays.asList(m_store.getCertificateChain(alias))))
                .signerName("SIG-BD00").build();
        File signed = new File(jar.getPath() + ".signed");
        ZipFile in = new ZipFile(jar);
        OutputStream out = new FileOutputStream(signed);
        try {
            signer.sign(in, out);
        } finally {
            out.close();
            in.close();
        }
        Files.move(signed.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A binding unit manifest signature file: a DER BIT STRING of the root key's signature. */
    byte[] signManifest(byte[] manifest) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign((PrivateKey) m_store.getKey("root", PASS));
        s.update(manifest);
        byte[] sig = s.sign();
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        der.write(new byte[] { 3, (byte) 0x82, (byte) ((sig.length + 1) >> 8), (byte) (sig.length + 1), 0 });
        der.write(sig);
        return der.toByteArray();
    }

    /** SHA-1 of the certificate of that alias. */
    byte[] hash(String alias) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(m_store.getCertificate(alias).getEncoded());
    }

    /**
     * A request file credential (element, usage: 0 persistent storage, 1 binding unit area) in which
     * organisation 0x7fff0002 grants org/app to read, not write, the file; signed by the root key over
     * grantorHash, null for the root certificate's hash.
     */
    String credential(String element, int usage, int org, int app, byte[] grantorHash, String file) throws Exception {
        X509Certificate root = (X509Certificate) m_store.getCertificate("root");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(usage);
        out.writeInt(org);
        out.writeShort(app);
        out.write(hash("root"));
        out.writeInt(0x7fff0002);
        out.write(grantorHash != null ? grantorHash : hash("root"));
        out.writeBytes("01/01/2099");
        out.writeBytes("truefalse"); // read, write
        out.writeShort(file.length());
        out.writeBytes(file);
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign((PrivateKey) m_store.getKey("root", PASS));
        s.update(bytes.toByteArray());
        // the root certificate's IssuerAndSerialNumber
        byte[] issuer = root.getIssuerX500Principal().getEncoded();
        byte[] serial = root.getSerialNumber().toByteArray();
        ByteArrayOutputStream id = new ByteArrayOutputStream();
        id.write(new byte[] { 0x30, (byte) (issuer.length + 2 + serial.length) });
        id.write(issuer);
        id.write(new byte[] { 2, (byte) serial.length });
        id.write(serial);
        Base64.Encoder b64 = Base64.getEncoder();
        return "<" + element + "><grantoridentifier id=\"0x7fff0002\"/><expirationdate date=\"01/01/2099\"/>"
                + "<filename read=\"true\" write=\"false\">" + file + "</filename><signature>" + b64.encodeToString(s.sign())
                + "</signature><certchainfileid>" + b64.encodeToString(id.toByteArray()) + "</certchainfileid></" + element + ">";
    }

    /** Rewrites the JAR with the text from replaced by to in its permission request file. */
    static void editRequestFile(File jar, String from, String to) throws Exception {
        File edited = new File(jar.getPath() + ".edited");
        ZipFile in = new ZipFile(jar);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(edited));
        for (ZipEntry e : Collections.list(in.entries())) {
            out.putNextEntry(new ZipEntry(e.getName()));
            byte[] data = in.getInputStream(e).readAllBytes();
            out.write(e.getName().endsWith(".perm") ? new String(data, "UTF-8").replace(from, to).getBytes("UTF-8") : data);
        }
        out.close();
        in.close();
        Files.move(edited.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

}
