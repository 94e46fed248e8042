package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Player of interactive audio, mixed by the engine into the audio output: a sound file, a sound of the
 * disc (bd://SOUND:n) or sound bytes (HSound.set()'s "AudioByte" source, a sound of an Xlet's JAR). Its
 * decoder resource id is the engine's audio index; the engine tells the end of the sound with message 1.
 */
public class SoundPlayer extends BasicPlayer {

    /** The sound: a file path, a disc sound id (Integer), bytes, or null while there is none. */
    private Object m_Sound;
    /** Media time at which the sound stops, -1 for its end. */
    private long m_StopAt = -1;

    public SoundPlayer(MainXletContext owner) {
        super(owner);
    }

    public float getRate() {
        return NormalSpeed;
    }

    public String toString() {
        return "SoundPlayer@" + Integer.toHexString(hashCode()) + "(" + m_DataSource + ")";
    }

    protected void createControls() {
    }

    protected void doReceiveEvent(int messageID, long param1, long param2) {
        if (1 == messageID && param2 == m_ResourceID) {
            if (m_StopAt >= 0 && param1 >= m_StopAt && param1 < getDuration().getNanoseconds()) {
                handleStopAtTime(param1);
            } else {
                handleEndOfMedia(param1);
            }
        }
    }

    protected long getDefaultMediaStartTime() {
        return 0;
    }

    protected long getDurationImp() {
        long duration = -1;
        if (m_Sound instanceof String) {
            duration = m_MediaHelper.getInteractiveAudioDuration((String) m_Sound);
        } else if (m_Sound instanceof Integer) {
            duration = m_MediaHelper.getInteractiveAudioDuration(((Integer) m_Sound).intValue());
        } else if (m_Sound instanceof byte[]) {
            duration = m_MediaHelper.getInteractiveAudioDuration((byte[]) m_Sound);
        }
        return duration < 0 ? DURATION_UNKNOWN.getNanoseconds() : duration;
    }

    protected long getMediaTimeImp() {
        long time = m_MediaHelper.getIACurrentNanosecondTime(m_ResourceID);
        return time < 0 ? getMediaStartTime() : time;
    }

    protected long getStartLatencyImp() {
        return 0;
    }

    protected Component getVisualComponentImp() {
        return null;
    }

    protected void prefetchImp() {
        if (m_Sound instanceof String) {
            MediaErrorHandler.errorTrace(m_MediaHelper.loadAudioFileToBuffer((String) m_Sound));
        }
    }

    protected float setRateImp(float factor) {
        return NormalSpeed;
    }

    protected void setSourceImp(DataSource source) throws IOException, IncompatibleSourceException {
        Object sound = null;
        MediaLocator locator = source.getLocator();
        byte[] bytes = source instanceof BasicDataSource ? ((BasicDataSource) source).getSourceByte() : null;
        if (null != bytes) {
            sound = bytes.clone();
        } else if (null != locator && "file".equals(locator.getProtocol())) {
            String path = BasicDataSource.filePath(locator);
            if (!path.endsWith(BasicDataSource.NO_SOUND_FILE)) {
                sound = path;
            }
        } else if (null != locator && "bd".equals(locator.getProtocol())) {
            try {
                BDLocator bd = new BDLocator(locator.toExternalForm());
                if (bd.isSoundItem()) {
                    sound = Integer.valueOf(bd.getSoundId());
                }
            } catch (InvalidLocatorException e) {
                BDJTrace.info("invalid sound locator " + locator);
            }
            if (null == sound) {
                throw new IncompatibleSourceException("not a sound: " + locator);
            }
        } else {
            throw new IncompatibleSourceException("not a sound: " + locator);
        }
        m_Sound = sound;
    }

    protected void setStopTimeImp(Time stopTime) {
        long at = stopTime.getNanoseconds();
        m_StopAt = at < 0 || at == Long.MAX_VALUE ? -1 : at;
    }

    protected void stopImp(int reason) {
        MediaErrorHandler.errorTrace(m_MediaHelper.stopInteractiveAudio(m_ResourceID));
    }

    /** Starts the sound now from the media start time (interactive audio has no later start). */
    protected boolean syncStartImp(long startPTS) {
        long from = getMediaStartTime();
        int result;
        if (m_Sound instanceof String) {
            result = m_MediaHelper.playInteractiveAudioAtTime(m_ResourceID, (String) m_Sound, from, m_StopAt);
        } else if (m_Sound instanceof Integer) {
            result = m_MediaHelper.playInteractiveAudioAtTime(m_ResourceID, ((Integer) m_Sound).intValue(), from, m_StopAt);
        } else if (m_Sound instanceof byte[]) {
            result = m_MediaHelper.playInteractiveAudioAtTime(m_ResourceID, (byte[]) m_Sound, from, m_StopAt);
        } else {
            BDJTrace.info(this + ": no sound to play");
            return false;
        }
        if (!MediaErrorHandler.isSucceeded(result)) {
            MediaErrorHandler.errorTrace(result);
            return false;
        }
        notifyMediaPresented();
        return true;
    }
}
