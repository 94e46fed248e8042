package com.cl.bdj.media.content.bluray.sound;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.media.SoundPlayer;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.protocol.DataSource;

/** The player JMF's Manager creates for sounds (content type "bluray/sound"). */
public class Handler extends SoundPlayer {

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
