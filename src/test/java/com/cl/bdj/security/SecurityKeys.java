package com.cl.bdj.security;

import host.TestDisc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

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

}
