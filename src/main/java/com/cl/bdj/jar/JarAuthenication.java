package com.cl.bdj.jar;

import com.cl.bdj.helper.CUtil;
import com.cl.bdj.util.BDJTrace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Extraction of an application's JAR, with the check of its signature for signed applications. */
public final class JarAuthenication {

    private static final String DISC_ROOT_CERTIFICATE = "CERTIFICATE/app.discroot.crt";

    /**
     * Extracts the JAR into extractPath. For a signed application every entry is verified
     * against the JAR's signature (SIG-BD*.SF/RSA). Returns the names of the entries that no
     * signature chaining to the disc's root certificate covers (every entry of an unsigned
     * application), or null when the JAR cannot be read or an entry does not match its signature.
     */
    public static HashSet extractJar(JarPath jarPath, String extractPath, boolean appSigned, int orgID) {
        HashSet<String> unsigned = new HashSet<String>();
        File root = new File(extractPath);
        JarFile jar = null;
        X509Certificate discRoot = appSigned ? discRootCertificate() : null;
        try {
            String rootPath = root.getCanonicalPath() + File.separator;
            jar = new JarFile(new File(jarPath.getJarFilePath()), appSigned);
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    BDJTrace.error("JAR entry outside its folder: " + entry.getName());
                    return null;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // reading the whole entry is what verifies it against the signature
                InputStream in = jar.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!appSigned || (!isTrusted(entry.getCodeSigners(), discRoot) && !isSignatureFile(entry.getName()))) {
                    unsigned.add(entry.getName());
                }
            }
            if (appSigned && !unsigned.isEmpty()) {
                BDJTrace.error("signed application of org " + Integer.toHexString(orgID) + ": "
                        + unsigned.size() + " entries of " + jarPath.getJarFilePath() + " are not signed under the disc root");
            }
            return unsigned;
        } catch (IOException e) {
            BDJTrace.error("cannot extract " + jarPath.getJarFilePath() + ": " + e);
        } catch (SecurityException e) {
            BDJTrace.error("signature check of " + jarPath.getJarFilePath() + " failed: " + e);
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }
        return null;
    }

    /** Removes the extracted folder. */
    public static void deleteExtracted(String extractPath, int orgID) {
        delete(new File(extractPath));
    }

    public static X509Certificate byteArrayToX509Cert(byte[] data) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(data));
    }

    /** The disc's root certificate (CERTIFICATE/app.discroot.crt), or null. */
    public static X509Certificate discRootCertificate() {
        byte[] data = CUtil.getDiscFileData(DISC_ROOT_CERTIFICATE);
        try {
            return data == null ? null : byteArrayToX509Cert(data);
        } catch (CertificateException e) {
            BDJTrace.error("bad disc root certificate: " + e);
            return null;
        }
    }

    /** Whether a signer's chain is valid and ends at the disc root (or at a certificate it signed). */
    private static boolean isTrusted(CodeSigner[] signers, X509Certificate root) {
        for (int s = 0; root != null && signers != null && s < signers.length; s++) {
            List<? extends Certificate> path = signers[s].getSignerCertPath().getCertificates();
            try {
                for (int i = 0; i < path.size(); i++) {
                    X509Certificate cert = (X509Certificate) path.get(i);
                    cert.checkValidity();
                    if (cert.equals(root)) {
                        return true;
                    }
                    cert.verify(i + 1 < path.size() ? path.get(i + 1).getPublicKey() : root.getPublicKey());
                }
                return true;
            } catch (GeneralSecurityException e) {
                // not this signer
            }
        }
        return false;
    }

    private static boolean isSignatureFile(String name) {
        String upper = name.toUpperCase();
        if (!upper.startsWith("META-INF/") || upper.indexOf('/', 9) >= 0) {
            return false;
        }
        return upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
                || upper.endsWith(".DSA") || upper.endsWith(".EC");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }

    private JarAuthenication() {
    }
}
