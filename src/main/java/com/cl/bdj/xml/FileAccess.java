package com.cl.bdj.xml;

/** One file named by a credential, as an absolute path. */
public class FileAccess {

    public String m_szFilePath;
}
