package com.cl.bdj.util;

import java.awt.Font;

/** One font of the disc's font index: its file (e.g. "00000.otf") and style. */
public class FontIndexEntry {
    public String filename;
    private final String m_style;

    FontIndexEntry(String filename, String style) {
        this.filename = filename;
        m_style = style == null ? "" : style.trim().toUpperCase();
    }

    /** The java.awt.Font style of the entry (PLAIN when none is given). */
    public int getFontStyle() {
        if (m_style.equals("BOLD")) return Font.BOLD;
        if (m_style.equals("ITALIC")) return Font.ITALIC;
        if (m_style.equals("BOLD_ITALIC")) return Font.BOLD | Font.ITALIC;
        return Font.PLAIN;
    }
}
