package org.bluray.media;

import java.util.EventObject;

public class PlaybackMarkEvent extends EventObject {

    private final int m_mark;

    public PlaybackMarkEvent(PlaybackControl source, int mark) {
        super(source);
        m_mark = mark;
    }

    public int getMark() {
        return m_mark;
    }
}
