package com.cl.bdj.media.protocol.jar;

import com.cl.bdj.media.BasicDataSource;
import com.cl.bdj.util.URLUtil;

import java.io.IOException;

/** The source JMF's Manager creates for jar: locators: a sound of an Xlet's JAR, read as bytes. */
public class DataSource extends BasicDataSource {

    /** Reads the sound with the caller's rights (an Xlet reads its own JAR). */
    public void connect() throws IOException {
        if (null == getSourceByte()) {
            setSourceByte(URLUtil.readBytes(getLocator().getURL()));
        }
    }
}
