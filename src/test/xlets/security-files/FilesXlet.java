package sec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * Tries files and properties behind the security manager; prints "FILES <app id> <try> <result>"
 * (ok[:data] or the exception's name). args: the persistent storage root (the unsigned Xlet may
 * not read its property).
 */
public class FilesXlet implements Xlet {

    interface Try {
        String run() throws Exception;
    }

    private String m_org;
    private String m_app;
    private String m_root;

    public void initXlet(XletContext context) {
        m_org = (String) context.getXletProperty("dvb.org.id");
        m_app = (String) context.getXletProperty("dvb.app.id");
        m_root = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        final File own = new File(m_root, m_org + "/" + m_app + "/save.dat");
        attempt("jar", () -> "ok:" + read(jar()).length());
        attempt("disc", () -> "ok:" + read(new File(jar().getParentFile().getParentFile().getParentFile(), "disc.txt")));
        attempt("vfs", () -> "ok:" + org.bluray.vfs.VFSManager.getInstance().getState());
        attempt("property", () -> "ok:" + System.getProperty("dvb.persistent.root"));
        attempt("write", () -> write(own, "data-" + m_app));
        attempt("read", () -> "ok:" + read(own));
        attempt("other-write", () -> write(new File(m_root, "7fff0002/" + m_app + "/x.dat"), "x"));
        attempt("other-read", () -> "ok:" + read(new File(m_root, "7fff0002/1/secret.dat")));
        attempt("other-rw", () -> {
            System.getSecurityManager().checkPermission(new FilePermission(m_root + "/7fff0002/1/secret.dat", "read,write"));
            return "ok";
        });
        attempt("buda", () -> write(new File(System.getProperty("bluray.bindingunit.root"), m_org + "/" + m_app), "x"));
    }

    /** The Xlet's JAR on the disc (BDMV/JAR/NNNNN.jar). */
    private File jar() {
        String url = getClass().getResource("FilesXlet.class").getPath();
        return new File(url.substring(5, url.indexOf('!')));
    }

    private void attempt(String name, Try t) {
        String result;
        try {
            result = t.run();
        } catch (Exception e) {
            result = e.getClass().getSimpleName();
        }
        System.out.println("FILES " + m_app + " " + name + " " + result);
    }

    private static String write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return "ok";
    }

    private static String read(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        byte[] data = new byte[(int) f.length()];
        int n = in.read(data);
        in.close();
        return new String(data, 0, Math.max(n, 0), "UTF-8");
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
