package com.cl.bdj.media.content.bluray.playlist;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.media.PlayListPlayer;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.protocol.DataSource;

/** The player JMF's Manager creates for playlist locators (content type "bluray/playlist"). */
public class Handler extends PlayListPlayer {

    public Handler() {
        super(MainXletContext.getCurrentContext());
    }

    /** A player whose first source is refused is closed: JMF's Manager drops it. */
    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        boolean first = null == m_DataSource;
        try {
            super.setSource(source);
        } finally {
            if (first && null == m_DataSource) {
                close();
            }
        }
    }
}
