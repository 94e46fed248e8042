package com.cl.bdj.xml;

/** One asset of a binding unit manifest: its VFS path and the binding unit data area file. */
public class AssetInfo {

    public String m_VPFilename;
    public String m_BUDAFile;
    /** The credential granting the BUDA file, -1 when the asset names none. */
    public int m_CredentialID = -1;
}
