package com.cl.bdj.media.content.bluray.sound;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.media.SoundPlayer;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.protocol.DataSource;

/** The player JMF's Manager creates for sounds (content type "bluray/sound"). */
public class Handler extends SoundPlayer {

    private boolean m_HasSource;

    public Handler() {
        super(MainXletContext.getCurrentContext());
    }

    /** A player whose first source is refused is closed: JMF's Manager drops it. */
    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        boolean ok = false;
        try {
            super.setSource(source);
            ok = true;
        } finally {
            if (!ok && !m_HasSource) {
                close();
            }
            m_HasSource |= ok;
        }
    }
}
