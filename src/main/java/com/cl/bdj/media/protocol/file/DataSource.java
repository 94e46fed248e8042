package com.cl.bdj.media.protocol.file;

import com.cl.bdj.media.BasicDataSource;

import java.io.File;
import java.io.IOException;

/** The source JMF's Manager creates for file: locators: a sound file (HSound.load). */
public class DataSource extends BasicDataSource {

    public void connect() throws IOException {
        File file = new File(filePath(getLocator()));
        if (!file.getName().equals(NO_SOUND_FILE) && !file.isFile()) {
            throw new IOException("no such sound file: " + file);
        }
    }
}
