/*
 * Host stand-in for the natives of com.cl.bdj.helper.BDJVFSHelper: the player's local storage and
 * virtual file system (VFS).
 *
 * Storage roots: the VFS root is the disc folder as the player presents it; the application data
 * area (ADA/), the binding unit data area (BUDA/) and the application cache (APPCACHE/) are folders
 * under the folder named by -Dbdj.host.storage (else a new temporary folder). The roots are
 * canonical paths without a trailing separator (VFSManager appends '/' + org id to the BUDA root).
 * VFS update: a request with a binding unit manifest and its signature file (paths in the BUDA,
 * with or without the platform's root certificate digest folder) makes the state PREPARED; the
 * update is applied (STABLE again) when the player next presents another title. The
 * manifest's assets (VFS path -> BUDA file) then form the binding; the files are not overlaid on
 * the disc folder. A request without files goes back to the disc package.
 * Clips are enabled or disabled by clip id (the 5 digits of BDMV/STREAM/NNNNN.m2ts; a BUDA file
 * counts as the VFS clip the manifest binds it to). The integrity check of a bound BUDA file
 * compares its SHA-1 with the one it had when the update was requested.
 * Disc info: [0] = the disc's organisation id, 8 hex digits (disc.txt: disc org=, else the first
 * application's org). BU root certificate: <disc>/CERTIFICATE/bu.discroot.crt.
 */
package host;

import com.cl.bdj.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BDJVFSHelperNatives {

    private static final int STABLE = 1, PREPARING = 2, PREPARED = 3, UPDATING = 4;
    private static File s_storage;
    private static int s_state = STABLE;
    private static int s_requestTitle;
    /** The requested and the applied binding: VFS path (BDMV/...) -> file below the BUDA root. */
    private static Map<String, String> s_requested;
    private static Map<String, String> s_bound = new LinkedHashMap<String, String>();
    /** SHA-1 of each requested BUDA file at the request. */
    private static final Map<String, String> s_digests = new LinkedHashMap<String, String>();
    private static final TreeSet<String> s_disabledClips = new TreeSet<String>();

    private BDJVFSHelperNatives() {
    }

    public static synchronized String pGetStorageRoot(long ctx, final int rootType) {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                File root = root(rootType);
                if (root == null) {
                    return null;
                }
                root.mkdirs();
                return path(root);
            }
        });
    }

    public static synchronized int pGetVFSState(long ctx) {
        applyAtTitleChange();
        return s_state;
    }

    public static synchronized int pSetVFSState(long ctx, int state) {
        if (state < STABLE || state > UPDATING) {
            return -1;
        }
        applyAtTitleChange();
        s_state = state;
        if (state == STABLE) {
            s_requested = null;
        }
        return 0;
    }

    public static synchronized boolean pRequestVFSUpdating(long ctx, final String bumf, final String busf,
            boolean initRegisters) {
        applyAtTitleChange();
        if (bumf == null || busf == null) {
            // back to the disc package
            s_requested = null;
            s_bound = new LinkedHashMap<String, String>();
            s_state = STABLE;
            return true;
        }
        if (s_state == UPDATING) {
            return false;
        }
        final Map<String, String> digests = new LinkedHashMap<String, String>();
        Map<String, String> assets = AccessController.doPrivileged(new PrivilegedAction<Map<String, String>>() {
            public Map<String, String> run() {
                File manifest = hostFile(bumf);
                Map<String, String> result = manifest.isFile() && hostFile(busf).isFile() ? readAssets(manifest) : null;
                if (result == null) {
                    return null;
                }
                for (Map.Entry<String, String> e : result.entrySet()) {
                    File f = new File(root(3), e.getValue());
                    if (f.isFile()) {
                        digests.put(e.getValue(), sha1(f));
                    } else if (!e.getKey().contains("BDMV/STREAM/")) {
                        return null; // a progressive clip may come later, any other file must be there
                    }
                }
                return result;
            }
        });
        if (assets == null) {
            return false;
        }
        s_digests.clear();
        s_digests.putAll(digests);
        s_requested = assets;
        s_requestTitle = Disc.currentTitle;
        s_state = PREPARED;
        return true;
    }

    public static synchronized boolean pCancelVFSUpdating(long ctx) {
        applyAtTitleChange();
        boolean pending = s_state == PREPARING || s_state == PREPARED;
        s_requested = null;
        if (pending) {
            s_state = STABLE;
        }
        return pending;
    }

    public static synchronized boolean pCheckIntegrity(long ctx, final String path) {
        applyAtTitleChange();
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                for (Map<String, String> binding : bindings()) {
                    for (Map.Entry<String, String> e : binding.entrySet()) {
                        if (path.contains(e.getKey()) || path.contains(e.getValue())) {
                            File f = new File(root(3), e.getValue());
                            String digest = s_digests.get(e.getValue());
                            return f.isFile() && (digest == null || digest.equals(sha1(f)));
                        }
                    }
                }
                return hostFile(path).isFile();
            }
        });
    }

    public static synchronized boolean pSetClipState(long ctx, String path, boolean enable) {
        String id = clipId(path);
        if (id == null) {
            return false;
        }
        if (enable) {
            s_disabledClips.remove(id);
        } else {
            s_disabledClips.add(id);
        }
        return true;
    }

    public static synchronized boolean pIsClipEnable(long ctx, String path) {
        String id = clipId(path);
        return id != null && !s_disabledClips.contains(id);
    }

    public static synchronized String[] pGetDisabledClips(long ctx) {
        return s_disabledClips.toArray(new String[0]);
    }

    public static String[] pGetDiscInfo(long ctx) {
        long org = Disc.records("disc").isEmpty() ? -1 : Disc.records("disc").get(0).getLong("org", -1);
        for (Disc.Rec title : Disc.records("title")) {
            for (Disc.Rec app : title.children("app")) {
                if (org < 0) {
                    org = app.getLong("org", -1);
                }
            }
        }
        return org < 0 ? new String[0] : new String[] { String.format("%08x", org) };
    }

    public static byte[] pGetBURootCert(long ctx) {
        return AccessController.doPrivileged(new PrivilegedAction<byte[]>() {
            public byte[] run() {
                File cert = new File(Disc.folder(), "CERTIFICATE/bu.discroot.crt");
                try {
                    return cert.isFile() ? Files.readAllBytes(cert.toPath()) : null;
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    /** A prepared update is applied once the player presents another title. */
    private static void applyAtTitleChange() {
        if (s_state == PREPARED && Disc.currentTitle != s_requestTitle) {
            s_bound = s_requested;
            s_requested = null;
            s_state = STABLE;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String>[] bindings() {
        return new Map[] { s_bound, s_requested == null ? s_bound : s_requested };
    }

    /** 1 VFS (the disc folder), 2 ADA, 3 BUDA, 4 application cache. */
    private static File root(int rootType) {
        switch (rootType) {
        case 1:
            return Disc.folder();
        case 2:
            return new File(storage(), "ADA");
        case 3:
            return new File(storage(), "BUDA");
        case 4:
            return new File(storage(), "APPCACHE");
        default:
            return null;
        }
    }

    private static File storage() {
        if (s_storage == null) {
            String folder = System.getProperty("bdj.host.storage");
            try {
                s_storage = folder != null ? new File(folder) : Files.createTempDirectory("bdj-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException("no storage folder: " + e);
            }
        }
        return s_storage;
    }

    private static String path(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }

    /** The file a storage path names; the platform's root certificate digest folder is dropped when absent here. */
    private static File hostFile(String name) {
        File f = new File(name);
        if (f.exists()) {
            return f;
        }
        for (int type = 2; type <= 3; type++) {
            String root = path(root(type)) + File.separator;
            String p = path(f);
            if (p.startsWith(root) && p.substring(root.length()).matches("[0-9a-fA-F]{40}(/.*)?")) {
                return new File(root, p.substring(root.length() + 40));
            }
        }
        return f;
    }

    /** The clip id of a VFS clip path or of a BUDA file bound to one, or null. */
    private static String clipId(final String path) {
        if (path == null) {
            return null;
        }
        String name = AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                String file = path(hostFile(path));
                for (Map<String, String> binding : bindings()) {
                    for (Map.Entry<String, String> e : binding.entrySet()) {
                        if (file.equals(path(new File(root(3), e.getValue())))) {
                            return e.getKey();
                        }
                    }
                }
                return path.replace('\\', '/');
            }
        });
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot);
        return id.matches("[0-9]{5}") ? id : null;
    }

    /** The manifest's assets: VPFilename -> BUDAFile name. */
    private static Map<String, String> readAssets(File manifest) {
        Map<String, String> assets = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(manifest).getDocumentElement();
            for (String kind : new String[] { "Asset", "ProgressiveAsset" }) {
                NodeList list = root.getElementsByTagNameNS("*", kind);
                for (int i = 0; i < list.getLength(); i++) {
                    Element asset = (Element) list.item(i);
                    NodeList buda = asset.getElementsByTagNameNS("*", "BUDAFile");
                    if (buda.getLength() > 0) {
                        assets.put(asset.getAttribute("VPFilename"), ((Element) buda.item(0)).getAttribute("name"));
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("host: binding unit manifest not read: " + e);
            return null;
        }
        return assets;
    }

    private static String sha1(File f) {
        try {
            return StringUtil.BinaryToHexString(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath())));
        } catch (Exception e) {
            return "";
        }
    }
}
