package com.cl.bdj.xml;

import java.security.PermissionCollection;
import java.util.ArrayList;

/** The permissions an application's permission request file asks for (all denied by default). */
public class XMLInformation {

    public boolean m_bCanAccessFile;
    public boolean m_bCanControlAppLifeCycle;
    public boolean m_bHasDefaultISP;
    public boolean m_bCanSelectTitle;
    public boolean m_bCanReadPreference;
    public boolean m_bCanWritePreference;
    public boolean m_bCanDripFeed;
    public boolean m_bCanUseVFS;
    /** Return channel targets: "target:<number>", or "" for any number. */
    public ArrayList<String> m_PhoneNumber = new ArrayList<String>();
    /** The SocketPermissions of the <network> hosts, null when none is asked for. */
    public PermissionCollection m_networkPermission;
}
