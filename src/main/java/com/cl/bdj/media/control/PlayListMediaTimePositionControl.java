package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import javax.media.Control;
import javax.media.Controller;
import javax.media.Time;

import org.davic.media.MediaTimePositionControl;

/** Moves the presentation to a media time; a started player tells it with a MediaTimePositionChangedEvent. */
public class PlayListMediaTimePositionControl extends BasicControl implements MediaTimePositionControl {

    public PlayListMediaTimePositionControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    /** The streams stay those selected: the controls given are not needed to keep them. */
    public Time setMediaTimePosition(Time mediaTime, Control[] controls) {
        m_Player.setMediaTime(mediaTime);
        Time now = m_Player.getMediaTime();
        if (Controller.Started == m_Player.getState()) {
            m_EventManager.postMediaTimePositionChangedEvent(Controller.Started, Controller.Started, Controller.Started, now);
        }
        return now;
    }

    public Time getMediaTimePosition() {
        return m_Player.getMediaTime();
    }
}
