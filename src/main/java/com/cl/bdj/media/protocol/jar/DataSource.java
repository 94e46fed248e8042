package com.cl.bdj.media.protocol.jar;

import com.cl.bdj.media.BasicDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The source JMF's Manager creates for jar: locators: a sound of an Xlet's JAR, read as bytes. */
public class DataSource extends BasicDataSource {

    protected String getSourceProtocol() {
        return "jar";
    }

    /** Reads the sound with the caller's rights (an Xlet reads its own JAR). */
    public void connect() throws IOException {
        if (null != getSourceByte()) {
            return;
        }
        InputStream in = getLocator().getURL().openStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            setSourceByte(bytes.toByteArray());
        } finally {
            in.close();
        }
    }
}
