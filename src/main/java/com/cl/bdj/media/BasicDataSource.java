package com.cl.bdj.media;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 * A data source of the platform's players. It only names the content (the engine reads the media
 * itself): a playlist or sound locator, a sound file, or sound bytes given with setSourceByte().
 * JMF's Manager finds the player for getContentType() as com.cl.bdj.media.content.<type>.Handler.
 */
public abstract class BasicDataSource extends DataSource {

    /** Content type of playlist locators (player com.cl.bdj.media.content.bluray.playlist.Handler). */
    public static final String CONTENT_PLAYLIST = "bluray/playlist";
    /** Content type of sounds (player com.cl.bdj.media.content.bluray.sound.Handler). */
    public static final String CONTENT_SOUND = "bluray/sound";
    /** The file HSound.set() loads to get a sound player whose source it then sets to bytes. */
    public static final String NO_SOUND_FILE = "AUDIO_SOURCE_SETTING";

    private byte[] m_bytes;

    /** The protocol of the source's locator (HSound's byte source overrides it with "AudioByte"). */
    protected String getSourceProtocol() {
        return getLocator().getProtocol();
    }

    public void setSourceByte(byte[] bytes) {
        m_bytes = bytes;
    }

    public byte[] getSourceByte() {
        return m_bytes;
    }

    public String getContentType() {
        return CONTENT_SOUND;
    }

    public void connect() throws IOException {
    }

    public void disconnect() {
    }

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }

    public Object getControl(String controlType) {
        return null;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    /** The path of the file a "file:" locator names. */
    protected static String filePath(MediaLocator locator) {
        String path = locator.getRemainder();
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        } catch (IllegalArgumentException e) {
            // a '%' that is no escape: the path as written
        }
        return new File(path).getPath();
    }
}
