package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/** Gain (level 0..1, dB = 20 log10(level)) and mute of one input of the engine's audio mixer. */
public abstract class BasicGainControl extends BasicControl implements GainControl {

    /** The mixer inputs (the engine's audio types); channel 0 is all channels. */
    protected static final int AUDIO_OVERALL = 0, AUDIO_PRIMARY = 1, AUDIO_SECONDARY = 2;

    private final int m_AudioType;

    protected BasicGainControl(PlayListPlayer player, BDJMediaEventManager eventManager, int audioType) {
        super(player, eventManager);
        m_AudioType = audioType;
    }

    public void setMute(boolean mute) {
        if (mute != getMute() && MediaErrorHandler.isSucceeded(helper().setMute(m_AudioType, 0, mute))) {
            postChange();
        }
    }

    public boolean getMute() {
        return helper().GetMute(m_AudioType, 0);
    }

    public float setLevel(float level) {
        level = Math.max(0.0f, Math.min(1.0f, level));
        if (level != getLevel() && MediaErrorHandler.isSucceeded(helper().setGainLevel(m_AudioType, 0, level))) {
            postChange();
        }
        return getLevel();
    }

    public float getLevel() {
        float level = helper().getGainLevel(m_AudioType, 0);
        return level < 0 ? 1.0f : level;
    }

    public float setDB(float gain) {
        setLevel((float) Math.pow(10.0, gain / 20.0));
        return getDB();
    }

    public float getDB() {
        float level = getLevel();
        return level <= 0 ? Float.NEGATIVE_INFINITY : (float) (20.0 * Math.log10(level));
    }

    public void addGainChangeListener(GainChangeListener listener) {
        if (null != listener) {
            m_EventManager.addGainChangeListener(new OwnEvents(this, listener));
        }
    }

    public void removeGainChangeListener(GainChangeListener listener) {
        m_EventManager.removeGainChangeListener(new OwnEvents(this, listener));
    }

    private void postChange() {
        m_EventManager.postGainChangeEvent(new GainChangeEvent(this, getMute(), getDB(), getLevel()));
    }

    /** Gives a listener only the events of its control: the event manager has one list for all. */
    private static final class OwnEvents implements GainChangeListener {
        private final GainControl m_Control;
        private final GainChangeListener m_Listener;

        OwnEvents(GainControl control, GainChangeListener listener) {
            m_Control = control;
            m_Listener = listener;
        }

        public void gainChange(GainChangeEvent event) {
            if (event.getSourceGainControl() == m_Control) {
                m_Listener.gainChange(event);
            }
        }

        public boolean equals(Object other) {
            return other instanceof OwnEvents && ((OwnEvents) other).m_Control == m_Control
                    && ((OwnEvents) other).m_Listener == m_Listener;
        }

        public int hashCode() {
            return System.identityHashCode(m_Control) ^ System.identityHashCode(m_Listener);
        }
    }
}
