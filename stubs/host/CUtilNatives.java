/*
 * Host stand-in for the natives of com.cl.bdj.helper.CUtil: the player's registry (a Java
 * properties file named by the system property bdj.registry; absent, every setting is at its
 * default), its debug output (standard error when DebugViewOutput=1, appended to the file named
 * by LogFile when FileOutput=1), files of the disc, and the privilege test of the security manager.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.AccessControlException;
import java.security.AllPermission;
import java.util.Properties;

public final class CUtilNatives {

    private static final Properties s_registry = new Properties();
    private static PrintStream s_logFile;

    static {
        String name = System.getProperty("bdj.registry");
        if (name != null) {
            try {
                InputStream in = new FileInputStream(name);
                try {
                    s_registry.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.err.println("host: cannot read the registry " + name + ": " + e);
            }
        }
    }

    private CUtilNatives() {
    }

    public static int pGetRegistryInt(long ctx, String name, int def) {
        String value = s_registry.getProperty(name);
        if (value == null) {
            return def;
        }
        value = value.trim();
        try {
            return value.startsWith("0x") ? (int) Long.parseLong(value.substring(2), 16) : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String pGetRegistryString(long ctx, String name, String def) {
        return s_registry.getProperty(name, def);
    }

    public static synchronized void pOutputDebugString(long ctx, String text) {
        String line = text.endsWith("\n") ? text : text + "\n";
        if (pGetRegistryInt(ctx, "DebugViewOutput", 0) == 1) {
            System.err.print(line);
        }
        if (pGetRegistryInt(ctx, "FileOutput", 0) == 1) {
            String file = pGetRegistryString(ctx, "LogFile", null);
            if (s_logFile == null && file != null) {
                try {
                    s_logFile = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
                } catch (IOException e) {
                    System.err.println("host: cannot open the log file " + file + ": " + e);
                }
            }
            if (s_logFile != null) {
                s_logFile.print(line);
            }
        }
    }

    /** The file of the disc folder, or null (also for a name that leads out of the disc). */
    public static byte[] pGetDiscFileData(long ctx, String filename) {
        final File folder = Disc.folder();
        if (folder == null || filename == null) {
            return null;
        }
        final File file = new File(folder, filename.replace('\\', '/'));
        // the player reads its disc for itself, whoever asks
        return AccessController.doPrivileged(new PrivilegedAction<byte[]>() {
            public byte[] run() {
                try {
                    boolean onDisc = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
                    return onDisc && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    /**
     * Whether the context holds AllPermission: only the platform's own code and the Java runtime
     * (granted all by stubs/java.policy, as the player's runtime is trusted) do.
     */
    public static boolean pIsPrivileged(long ctx, AccessControlContext context) {
        try {
            context.checkPermission(new AllPermission());
            return true;
        } catch (AccessControlException e) {
            return false;
        }
    }
}
