package org.dvb.io.persistent;

import com.cl.bdj.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Properties;

import org.dvb.application.AppID;

/**
 * Owner, access rights, expiration date and priority of a file in persistent storage. They are
 * kept in one store beside the storage root ("<root>.attributes", out of the applications'
 * sight), keyed by the path below the root.
 */
public class FileAttributes {

    private final AppID m_owner;
    private final Date m_expirationDate;
    private final FileAccessPermissions m_permissions;
    private final int m_priority;

    public FileAttributes(AppID owner, Date expirationDate, FileAccessPermissions permissions, int priority) {
        m_owner = owner;
        m_expirationDate = expirationDate;
        m_permissions = permissions;
        m_priority = priority;
    }

    public AppID getOwner() {
        return m_owner;
    }

    public FileAccessPermissions getPermissions() {
        return m_permissions;
    }

    /** The attributes of an existing file; one with none stored has no owner and the owner's rights only. */
    public static FileAttributes getFileAttributes(File f) throws IOException {
        final String path = f.getPath();
        return privileged(() -> {
            if (!new File(path).exists()) {
                throw new IOException(path + " does not exist");
            }
            FileAttributes stored = load(path);
            return stored != null ? stored
                    : new FileAttributes(null, null, new FileAccessPermissions(false, false, false, false, true, true), 1);
        });
    }

    /** The attributes stored for the file, or null. */
    public static FileAttributes getFileAttributes2(final String path) throws IOException {
        return privileged(() -> load(path));
    }

    public static void setFileAttributes2(final String path, final FileAttributes attributes) throws IOException {
        privileged(() -> {
            synchronized (FileAttributes.class) {
                String key = key(path);
                if (key == null) {
                    throw new IOException(path + " is not in persistent storage");
                }
                Properties store = read();
                FileAccessPermissions p = attributes.m_permissions;
                AppID o = attributes.m_owner;
                store.setProperty(key, (o == null ? "- -" : Integer.toHexString(o.getOID()) + " " + Integer.toHexString(o.getAID()))
                        + " " + p.hasReadWorldAccessRight() + " " + p.hasWriteWorldAccessRight()
                        + " " + p.hasReadOrganisationAccessRight() + " " + p.hasWriteOrganisationAccessRight()
                        + " " + p.hasReadApplicationAccessRight() + " " + p.hasWriteApplicationAccessRight()
                        + " " + attributes.m_priority
                        + " " + (attributes.m_expirationDate == null ? "-" : Long.toString(attributes.m_expirationDate.getTime())));
                OutputStream out = new FileOutputStream(storeFile());
                try {
                    store.storeToXML(out, null); // no timestamp: Date.toString would load locale data here
                } finally {
                    out.close();
                }
                return null;
            }
        });
    }

    private static FileAttributes load(String path) throws IOException {
        synchronized (FileAttributes.class) {
            String key = key(path);
            String value = key == null ? null : read().getProperty(key);
            if (value == null) {
                return null;
            }
            String[] v = value.split(" ");
            AppID owner = v[0].equals("-") ? null
                    : new AppID((int) Long.parseLong(v[0], 16), Integer.parseInt(v[1], 16));
            FileAccessPermissions p = new FileAccessPermissions(Boolean.parseBoolean(v[2]), Boolean.parseBoolean(v[3]),
                    Boolean.parseBoolean(v[4]), Boolean.parseBoolean(v[5]), Boolean.parseBoolean(v[6]),
                    Boolean.parseBoolean(v[7]));
            return new FileAttributes(owner, v[9].equals("-") ? null : new Date(Long.parseLong(v[9])), p,
                    Integer.parseInt(v[8]));
        }
    }

    private static Properties read() throws IOException {
        Properties store = new Properties();
        File f = storeFile();
        if (f.exists()) {
            InputStream in = new FileInputStream(f);
            try {
                store.loadFromXML(in);
            } finally {
                in.close();
            }
        }
        return store;
    }

    private static File storeFile() throws IOException {
        String root = System.getProperty("dvb.persistent.root");
        if (root == null) {
            throw new IOException("no persistent storage");
        }
        File r = new File(StringUtil.makePathPretty(new File(root).getAbsolutePath()));
        return new File(r.getParentFile(), r.getName() + ".attributes");
    }

    /** The path below the storage root, or null for a path outside it. */
    private static String key(String path) {
        String root = System.getProperty("dvb.persistent.root");
        if (root == null) {
            return null;
        }
        String r = StringUtil.makePathPretty(new File(root).getAbsolutePath());
        String p = StringUtil.makePathPretty(new File(path).getAbsolutePath());
        if (!r.endsWith("/")) {
            r = r + "/";
        }
        return p.startsWith(r) ? p.substring(r.length()) : null;
    }

    private static <T> T privileged(PrivilegedExceptionAction<T> action) throws IOException {
        try {
            return AccessController.doPrivileged(action);
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getException();
        }
    }
}
