package com.cl.bdj.media.control;

import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.util.BDJListenerContainer;

import java.util.ArrayList;
import java.util.EventListener;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

/**
 * Media times at which listeners are told the presentation passed: they are given to the engine as
 * media-time notifications, whose event 17 the player hands to postMediaTimeEvent().
 */
public class PlayListMediaTimeEventControl extends BasicControl implements MediaTimeEventControl {

    private final ArrayList<Notification> m_Notifications = new ArrayList<Notification>();

    public PlayListMediaTimeEventControl(PlayListPlayer player) {
        super(player, null);
    }

    public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id) {
        if (null == listener) {
            throw new NullPointerException();
        }
        synchronized (m_Notifications) {
            m_Notifications.add(new Notification(listener, mediaTime, id));
        }
        helper().setMediaTimeNotification(mediaTime, true);
    }

    public void notifyWhen(MediaTimeEventListener listener, long mediaTime) {
        notifyWhen(listener, mediaTime, 0);
    }

    /** The engine reached a notification time. */
    public void postMediaTimeEvent(long mediaTime) {
        for (Notification n : notifications()) {
            if (n.m_Time == mediaTime) {
                n.process(new MediaTimeEvent(m_Player, mediaTime, n.m_Id));
            }
        }
    }

    /** Gives the engine all the notification times again, before it plays. */
    public void refreshMediaTimeNotification() {
        Notification[] all = notifications();
        long[] times = new long[all.length];
        for (int i = 0; i < all.length; i++) {
            times[i] = all[i].m_Time;
        }
        helper().setMediaTimeNotification(times);
    }

    private Notification[] notifications() {
        synchronized (m_Notifications) {
            return m_Notifications.toArray(new Notification[m_Notifications.size()]);
        }
    }

    /** One notifyWhen(): its listener is called in the context of the Xlet that asked. */
    private static final class Notification extends BDJListenerContainer {
        final long m_Time;
        final int m_Id;

        Notification(MediaTimeEventListener listener, long time, int id) {
            m_Time = time;
            m_Id = id;
            put(listener);
        }

        public void iterate(EventListener listener, Object event) {
            ((MediaTimeEventListener) listener).receiveMediaTimeEvent((MediaTimeEvent) event);
        }
    }
}
