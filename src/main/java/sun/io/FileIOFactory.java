package sun.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import sun.util.BDJPlugin;

/** Opens the platform's files; an application's path is remapped first (see BDJPlugin). */
public final class FileIOFactory {
    private FileIOFactory() {
    }

    public static InputStream getInputStream(String path) throws IOException {
        String mapped = BDJPlugin.getInstance().remapPath(new File(path), path);
        return new FileInputStream(mapped != null ? mapped : path);
    }
}
