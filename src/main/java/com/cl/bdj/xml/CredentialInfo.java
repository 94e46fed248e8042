package com.cl.bdj.xml;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.security.SignatureBlockFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

/**
 * A credential: another organisation (the grantor) grants the application files in its persistent
 * storage or binding unit data area (a permission request file credential), or a binding unit
 * manifest names the grantor's root certificate hash for a credential id.
 */
public class CredentialInfo {

    static final int USAGE_APDA = 0;
    static final int USAGE_BUDA = 1;

    public int m_credentialID = -1;
    /** The grantor's root certificate SHA-1 (Base64 or hex); when set it replaces the one from the certificates. */
    public String m_grantorHash;
    public ArrayList<String> m_FileList = new ArrayList<String>();
    public ArrayList<String> m_ReadPermList = new ArrayList<String>();
    public ArrayList<String> m_WritePermList = new ArrayList<String>();
    String m_grantorID;
    String m_expirationDate;
    String m_signature;
    String m_certChainFileID;
    private final int m_usage;
    private Boolean m_verified;

    CredentialInfo(int usage) {
        m_usage = usage;
    }

    public void setGrantorHash(String hash) {
        m_grantorHash = hash;
        m_verified = null;
    }

    /** The next verifySignature computes the digests and the result again. */
    public void resetDigest() {
        m_verified = null;
    }

    /**
     * Checks the grantor's signature over the credential given to the application orgId/appId, and
     * that the credential has not expired.
     */
    public boolean verifySignature(int orgId, int appId, MainXletContext ctx) throws Exception {
        if (m_verified != null) {
            return m_verified.booleanValue();
        }
        boolean ok = false;
        SignatureBlockFile block = signatureBlock(ctx);
        X509Certificate grantor = block.getCertificate(Base64.getMimeDecoder().decode(m_certChainFileID));
        if (grantor != null && !isExpired()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(m_usage);
            out.writeInt(orgId);
            out.writeShort(appId);
            out.write(granteeRootDigest(ctx));
            out.writeInt(Long.decode(m_grantorID).intValue());
            out.write(m_grantorHash != null ? decodeHash(m_grantorHash) : sha1(block.getRootCertificate(grantor)));
            out.writeBytes(m_expirationDate);
            for (int i = 0; i < m_FileList.size(); i++) {
                out.writeBytes(m_ReadPermList.get(i));
                out.writeBytes(m_WritePermList.get(i));
                out.writeShort(m_FileList.get(i).length());
                out.writeBytes(m_FileList.get(i));
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(grantor.getPublicKey());
            signature.update(bytes.toByteArray());
            ok = signature.verify(Base64.getMimeDecoder().decode(m_signature));
        }
        m_verified = Boolean.valueOf(ok);
        return ok;
    }

    /** The grantor's root certificate, found through the certificate named by certchainfileid. */
    public X509Certificate getGrantorCertificate(MainXletContext ctx) throws Exception {
        SignatureBlockFile block = signatureBlock(ctx);
        return block.getRootCertificate(block.getCertificate(Base64.getMimeDecoder().decode(m_certChainFileID)));
    }

    private boolean isExpired() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        return m_expirationDate == null
                || format.parse(m_expirationDate).getTime() + 24L * 3600 * 1000 <= new Date().getTime();
    }

    /** The disc root certificate's SHA-1: the application's own root. */
    private static byte[] granteeRootDigest(MainXletContext ctx) throws Exception {
        String hex = BDJAppManager.getInstance().getCurrentHexRootCertDigest();
        if (hex != null) {
            return decodeHash(hex);
        }
        SignatureBlockFile signer = ctx.getSignerInfo();
        return sha1(signer.getRootCertificate(signer.getSignerCertificate()));
    }

    /** META-INF/SIG-BD00.RSA of the application's JAR, which carries the grantor's certificates. */
    private static SignatureBlockFile signatureBlock(final MainXletContext ctx) throws Exception {
        return AccessController.doPrivileged(new PrivilegedExceptionAction<SignatureBlockFile>() {
            public SignatureBlockFile run() throws Exception {
                String block = BDJSecurityUtil.getSignatureBlockFile(ctx.getXletOrgID(), ctx.getAID());
                File file = block == null ? null : new File(new File(block).getParentFile(), "SIG-BD00.RSA");
                return file != null && file.exists() ? new SignatureBlockFile(file.getPath()) : ctx.getSignerInfo();
            }
        });
    }

    private static byte[] sha1(X509Certificate cert) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
    }

    /** A 20-byte digest written in hex (40 digits) or in Base64. */
    private static byte[] decodeHash(String hash) {
        hash = hash.trim();
        if (hash.length() != 40) {
            return Base64.getMimeDecoder().decode(hash);
        }
        byte[] digest = new byte[20];
        for (int i = 0; i < 20; i++) {
            digest[i] = (byte) Integer.parseInt(hash.substring(2 * i, 2 * i + 2), 16);
        }
        return digest;
    }
}
