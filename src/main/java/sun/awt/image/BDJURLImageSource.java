package sun.awt.image;

import java.io.IOException;
import java.net.URL;

/** An image fetched from a URL (decoded by the JDK's decoders, see BDJImageSource). */
public class BDJURLImageSource extends BDJImageSource {
    private final URL m_url;

    public BDJURLImageSource(URL url) {
        m_url = url;
    }

    public URL getURL() {
        return m_url;
    }

    /** The caller may connect to the URL's host. */
    boolean checkSecurity(Object context, boolean quiet) {
        String host = m_url.getHost();
        SecurityManager security = System.getSecurityManager();
        if (security != null && host != null && host.length() > 0) {
            try {
                security.checkConnect(host, m_url.getPort(), context);
            } catch (SecurityException e) {
                if (!quiet) {
                    throw e;
                }
                return false;
            }
        }
        return true;
    }

    protected ImageDecoder getDecoder() {
        try {
            return getDecoder(m_url.openStream());
        } catch (IOException e) {
            return null;
        }
    }
}
