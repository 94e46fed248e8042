package com.cl.bdj.xml;

import com.cl.bdj.util.BDJTrace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketPermission;
import java.security.Permissions;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX reader of a permission request file (its permissions and its persistent storage and binding
 * unit area credentials) and of a binding unit manifest (its assets and credentials).
 */
public class BDJXMLHandler extends DefaultHandler {

    final XMLInformation m_information = new XMLInformation();
    private String m_root;
    private String m_nameSpace;
    private String m_orgID;
    private String m_discID;
    private boolean m_budaPermission;
    private final ArrayList<AssetInfo> m_assets = new ArrayList<AssetInfo>();
    private final ArrayList<CredentialInfo> m_bumfCredentials = new ArrayList<CredentialInfo>();
    private final ArrayList<CredentialInfo> m_budaCredentials = new ArrayList<CredentialInfo>();
    private final ArrayList<CredentialInfo> m_apdaCredentials = new ArrayList<CredentialInfo>();
    private CredentialInfo m_credential;
    private AssetInfo m_asset;
    private String m_hostAction;
    private final StringBuilder m_text = new StringBuilder();

    /** Parses a permission request file or a binding unit manifest; false when it is not well-formed. */
    public boolean parseXMLFile(byte[] data, boolean bNamespaceAware) {
        return parse(new ByteArrayInputStream(data), bNamespaceAware);
    }

    boolean parse(InputStream in, boolean bNamespaceAware) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(bNamespaceAware);
            factory.newSAXParser().parse(in, this);
            return true;
        } catch (Exception e) {
            BDJTrace.error("XML file not parsed: " + e);
            return false;
        }
    }

    public String getRoot() {
        return m_root;
    }

    public String getNameSpace() {
        return m_nameSpace;
    }

    public String getOrgID() {
        return m_orgID;
    }

    public String getDiscID() {
        return m_discID;
    }

    public boolean getBUDAPermission() {
        return m_budaPermission;
    }

    public ArrayList<AssetInfo> getAssetInfoList() {
        return m_assets;
    }

    public ArrayList<CredentialInfo> getBUMFCredentialList() {
        return m_bumfCredentials;
    }

    public ArrayList<CredentialInfo> getBUDACredentialList() {
        return m_budaCredentials;
    }

    public ArrayList<CredentialInfo> getAPDACredentialList() {
        return m_apdaCredentials;
    }

    /** The DTD named by a DOCTYPE is never fetched. */
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public void startElement(String uri, String localName, String qName, Attributes a) {
        String name = name(localName, qName);
        m_text.setLength(0);
        if (m_root == null) {
            m_root = qName;
            m_nameSpace = uri;
            m_orgID = attribute(a, "orgid", null);
            m_discID = attribute(a, "discid", null);
        }
        XMLInformation info = m_information;
        if (name.equals("file")) {
            info.m_bCanAccessFile = flag(a, "value", true);
        } else if (name.equals("applifecyclecontrol")) {
            info.m_bCanControlAppLifeCycle = flag(a, "value", true);
        } else if (name.equals("defaultisp")) {
            info.m_bHasDefaultISP = true;
        } else if (name.equals("servicesel")) {
            info.m_bCanSelectTitle = flag(a, "value", true);
        } else if (name.equals("userpreferences")) {
            info.m_bCanReadPreference = flag(a, "read", true);
            info.m_bCanWritePreference = flag(a, "write", false);
        } else if (name.equals("dripfeed")) {
            info.m_bCanDripFeed = flag(a, "value", true);
        } else if (name.equals("bd-vfs")) {
            info.m_bCanUseVFS = flag(a, "value", true);
        } else if (name.equals("bd-bindingunitarea")) {
            m_budaPermission = flag(a, "value", true);
        } else if (name.equals("host")) {
            m_hostAction = attribute(a, "action", "connect");
        } else if (name.equals("persistentfilecredential")) {
            m_credential = new CredentialInfo(CredentialInfo.USAGE_APDA);
            m_apdaCredentials.add(m_credential);
        } else if (name.equals("bd-bindingunitareacredential")) {
            m_credential = new CredentialInfo(CredentialInfo.USAGE_BUDA);
            m_budaCredentials.add(m_credential);
        } else if (m_credential != null && name.equals("grantoridentifier")) {
            m_credential.m_grantorID = attribute(a, "id", null);
        } else if (m_credential != null && name.equals("expirationdate")) {
            m_credential.m_expirationDate = attribute(a, "date", null);
        } else if (m_credential != null && name.equals("filename")) {
            m_credential.m_ReadPermList.add(attribute(a, "read", "true"));
            m_credential.m_WritePermList.add(attribute(a, "write", "true"));
        } else if (name.equals("asset") || name.equals("progressiveasset")) {
            m_asset = new AssetInfo();
            m_asset.m_VPFilename = attribute(a, "vpfilename", "");
            m_asset.m_CredentialID = number(attribute(a, "credentialid", null));
            m_assets.add(m_asset);
        } else if (m_asset != null && name.equals("budafile")) {
            m_asset.m_BUDAFile = attribute(a, "name", "");
        } else if (name.equals("credential")) {
            CredentialInfo c = new CredentialInfo(CredentialInfo.USAGE_BUDA);
            c.m_credentialID = number(attribute(a, "id", null));
            c.m_grantorHash = attribute(a, "grantorhash", null);
            m_bumfCredentials.add(c);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        String text = m_text.toString().trim();
        if (name.equals("phonenumber")) {
            m_information.m_PhoneNumber.add(text.length() == 0 ? "" : "target:" + text);
        } else if (name.equals("host") && text.length() > 0) {
            if (m_information.m_networkPermission == null) {
                m_information.m_networkPermission = new Permissions();
            }
            m_information.m_networkPermission.add(new SocketPermission(text, m_hostAction));
        } else if (name.equals("persistentfilecredential") || name.equals("bd-bindingunitareacredential")) {
            m_credential = null;
        } else if (m_credential != null && name.equals("filename")) {
            m_credential.m_FileList.add(text);
        } else if (m_credential != null && name.equals("signature")) {
            m_credential.m_signature = text;
        } else if (m_credential != null && name.equals("certchainfileid")) {
            m_credential.m_certChainFileID = text;
        } else if (name.equals("asset") || name.equals("progressiveasset")) {
            m_asset = null;
        }
        m_text.setLength(0);
    }

    public void characters(char[] ch, int start, int length) {
        m_text.append(ch, start, length);
    }

    private static String name(String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
        return name.toLowerCase();
    }

    /** The attribute of that name, whatever its case, or def. */
    private static String attribute(Attributes a, String name, String def) {
        for (int i = 0; i < a.getLength(); i++) {
            String n = name(a.getLocalName(i), a.getQName(i));
            if (n.equals(name)) {
                return a.getValue(i).trim();
            }
        }
        return def;
    }

    private static boolean flag(Attributes a, String name, boolean def) {
        return Boolean.valueOf(attribute(a, name, Boolean.toString(def))).booleanValue();
    }

    /** A decimal or 0x-hex number, -1 when absent or malformed. */
    private static int number(String text) {
        try {
            return text == null ? -1 : Long.decode(text).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
