package org.bluray.net;

import org.davic.net.InvalidLocatorException;

/**
 * A "bd://" locator: bd://[disc id.][title][.PLAYLIST:n[.ITEM:n][.MARK:n]][.components]
 * or bd://[disc id.]JAR:n or bd://SOUND:n. The title is hex; playlist, item, mark and the
 * stream numbers of the components (V1, A1, V2, A2, P, joined by '&') are decimal.
 * A part that is not given reads -1.
 */
public class BDLocator extends org.davic.net.Locator {

    private int m_title = -1, m_playList = -1, m_playItem = -1, m_mark = -1, m_jar = -1, m_sound = -1;
    private String[] m_components;

    public BDLocator(String url) throws InvalidLocatorException {
        super(url);
        if (url == null || !url.startsWith("bd://") || url.length() == 5) {
            throw new InvalidLocatorException(String.valueOf(url));
        }
        try {
            String[] parts = url.substring(5).split("\\.", -1);
            int i = 0;
            if (parts[i].length() == 32 && parts[i].matches("[0-9a-fA-F]+")) {
                i++; // the disc id
            }
            if (i < parts.length && parts[i].matches("[0-9a-fA-F]{1,4}")) {
                m_title = Integer.parseInt(parts[i++], 16);
            }
            for (; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("PLAYLIST:") && m_playList < 0 && m_jar < 0) {
                    m_playList = decimal(p.substring(9));
                } else if (p.startsWith("ITEM:") && m_playList >= 0 && m_playItem < 0) {
                    m_playItem = decimal(p.substring(5));
                } else if (p.startsWith("MARK:") && m_playList >= 0 && m_mark < 0) {
                    m_mark = decimal(p.substring(5));
                } else if (p.startsWith("JAR:") && i == parts.length - 1 && m_playList < 0) {
                    m_jar = decimal(p.substring(4));
                } else if (p.startsWith("SOUND:") && parts.length == 1) {
                    m_sound = Integer.parseInt(p.substring(6), 16);
                } else if (i == parts.length - 1 && m_playList >= 0 && p.indexOf(':') > 0) {
                    m_components = p.split("&");
                    for (int c = 0; c < m_components.length; c++) {
                        stream(m_components[c].substring(0, m_components[c].indexOf(':') + 1));
                    }
                } else {
                    throw new InvalidLocatorException(url);
                }
            }
        } catch (RuntimeException e) {
            throw new InvalidLocatorException(url);
        }
    }

    private static int decimal(String s) {
        if (!s.matches("[0-9]+")) {
            throw new IllegalArgumentException(s);
        }
        return Integer.parseInt(s);
    }

    /** The stream number of the component with that tag ("A1:" ...), or -1. */
    private int stream(String tag) {
        for (int c = 0; m_components != null && c < m_components.length; c++) {
            if (m_components[c].startsWith(tag)) {
                return decimal(m_components[c].substring(tag.length()));
            }
        }
        return -1;
    }

    public int getTitleNumber() {
        return m_title;
    }

    public int getPlayListId() {
        return m_playList;
    }

    public int getPlayItemId() {
        return m_playItem;
    }

    public int getMarkId() {
        return m_mark;
    }

    public int getSoundId() {
        return m_sound;
    }

    public boolean isPlayListItem() {
        return m_playList >= 0;
    }

    public boolean isJarFileItem() {
        return m_jar >= 0;
    }

    public boolean isSoundItem() {
        return m_sound >= 0;
    }

    /** The component tags, or null when the locator has none. */
    public String[] getComponentTags() {
        return m_components == null ? null : (String[]) m_components.clone();
    }

    public int getPrimaryVideoStreamNumber() {
        return stream("V1:");
    }

    public int getPrimaryAudioStreamNumber() {
        return stream("A1:");
    }

    public int getSecondaryVideoStreamNumber() {
        return stream("V2:");
    }

    public int getSecondaryAudioStreamNumber() {
        return stream("A2:");
    }

    public int getPGTextStreamNumber() {
        return stream("P:");
    }
}
