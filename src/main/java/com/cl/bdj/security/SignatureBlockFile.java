package com.cl.bdj.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/** A JAR's signature block (META-INF/SIG-BDxx.RSA, PKCS#7 SignedData): its certificates and signer. */
public class SignatureBlockFile {

    private final X509Certificate[] m_certificates;
    private final X509Certificate m_signer;

    public SignatureBlockFile(String path) throws IOException, CertificateException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        m_certificates = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(data)).toArray(new X509Certificate[0]);
        // ContentInfo { OID, [0] SignedData { version, digestAlgorithms, contentInfo, [0] certificates,
        // [1] crls, signerInfos SET { SignerInfo { version, issuerAndSerialNumber, ... } } } }
        int signedData = children(data, children(data, 0)[1])[0];
        int[] parts = children(data, signedData);
        int[] signerInfos = children(data, parts[parts.length - 1]);
        m_signer = getCertificate(data, children(data, signerInfos[0])[1]);
    }

    /** The signer's subject organisation must end in "." and the 8 hex digits of the organisation id. */
    public boolean IsSubjectValid(int orgId) {
        if (m_signer == null) {
            return false;
        }
        try {
            for (Rdn rdn : new LdapName(m_signer.getSubjectX500Principal().getName()).getRdns()) {
                String o = rdn.getValue().toString();
                String hex = o.substring(o.lastIndexOf('.') + 1);
                if (rdn.getType().equalsIgnoreCase("O") && o.indexOf('.') >= 0 && hex.length() == 8
                        && (int) Long.parseLong(hex, 16) == orgId) {
                    return true;
                }
            }
        } catch (InvalidNameException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public X509Certificate getSignerCertificate() {
        return m_signer;
    }

    /** The certificate named by a DER IssuerAndSerialNumber, or null. */
    public X509Certificate getCertificate(byte[] issuerAndSerialNumber) throws IOException {
        return getCertificate(issuerAndSerialNumber, 0);
    }

    /** The end of the chain above the certificate: the self-signed root, or the last issuer found. */
    public X509Certificate getRootCertificate(X509Certificate cert) {
        for (int n = 0; cert != null && n < m_certificates.length; n++) {
            X500Principal issuer = cert.getIssuerX500Principal();
            if (issuer.equals(cert.getSubjectX500Principal())) {
                return cert;
            }
            X509Certificate next = null;
            for (X509Certificate c : m_certificates) {
                if (c != cert && c.getSubjectX500Principal().equals(issuer)) {
                    next = c;
                }
            }
            if (next == null) {
                return cert;
            }
            cert = next;
        }
        return cert;
    }

    private X509Certificate getCertificate(byte[] d, int pos) throws IOException {
        int[] fields = children(d, pos);
        int[] serial = range(d, fields[1]);
        X500Principal issuer = new X500Principal(Arrays.copyOfRange(d, fields[0], range(d, fields[0])[1]));
        BigInteger number = new BigInteger(Arrays.copyOfRange(d, serial[0], serial[1]));
        for (X509Certificate c : m_certificates) {
            if (c.getIssuerX500Principal().equals(issuer) && c.getSerialNumber().equals(number)) {
                return c;
            }
        }
        return null;
    }

    /** The positions of the DER values inside the constructed value at pos. */
    private static int[] children(byte[] d, int pos) throws IOException {
        int[] r = range(d, pos);
        int[] list = new int[0];
        for (int p = r[0]; p < r[1]; p = range(d, p)[1]) {
            list = Arrays.copyOf(list, list.length + 1);
            list[list.length - 1] = p;
        }
        return list;
    }

    /** {content start, end} of the DER value at pos. */
    private static int[] range(byte[] d, int pos) throws IOException {
        if (pos + 2 > d.length) {
            throw new IOException("truncated DER data");
        }
        int length = d[pos + 1] & 0xFF;
        int start = pos + 2;
        if (length == 0x80 || length > 0x84) {
            throw new IOException("unsupported DER length");
        }
        if (length > 0x80) {
            int n = length & 0x7F;
            length = 0;
            for (int i = 0; i < n; i++) {
                length = (length << 8) | (d[start++] & 0xFF);
            }
        }
        if (length < 0 || start + length > d.length) {
            throw new IOException("truncated DER data");
        }
        return new int[] { start, start + length };
    }
}
