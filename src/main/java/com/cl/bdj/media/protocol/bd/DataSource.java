package com.cl.bdj.media.protocol.bd;

import com.cl.bdj.media.BasicDataSource;

import java.io.IOException;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/** The source JMF's Manager creates for bd:// locators: a playlist or a sound of the disc. */
public class DataSource extends BasicDataSource {

    public String getContentType() {
        try {
            BDLocator locator = new BDLocator(getLocator().toExternalForm());
            if (locator.isPlayListItem()) {
                return CONTENT_PLAYLIST;
            } else if (locator.isSoundItem()) {
                return CONTENT_SOUND;
            }
        } catch (InvalidLocatorException e) {
            // not a locator of the platform's players
        }
        return "unknown";
    }

    public void connect() throws IOException {
        if ("unknown".equals(getContentType())) {
            throw new IOException("no playlist or sound: " + getLocator());
        }
    }
}
