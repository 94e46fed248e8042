package org.bluray.media;

import java.util.EventObject;

public class PlaybackPlayItemEvent extends EventObject {

    private final int m_playItem;

    public PlaybackPlayItemEvent(PlaybackControl source, int playItem) {
        super(source);
        m_playItem = playItem;
    }

    public int getPlayItem() {
        return m_playItem;
    }
}
