package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.navigation.StreamType;

import org.bluray.ti.CodingType;
import org.bluray.ti.TitleComponent;
import org.bluray.ti.TitleInformationType;

/**
 * One stream of a play item's stream number table. Component types: 1 primary video (V1),
 * 2 primary audio (A1), 3 PG/text subtitles (P), 6 secondary audio (A2), 7 secondary video (V2).
 * The player's stream natives (getLanguageFromC, getStreamTypeFromC, getSubPathIdFromC) all take
 * (playlist name, play item id, stream number, component type) in this order.
 */
public class BDJServiceComponent implements TitleComponent {

    private final int m_title;
    private final String m_playList;
    private final int m_playItem;
    private final int m_stream;
    private final int m_type;

    /** title -1: not known; the service is then the current title. */
    public BDJServiceComponent(int title, String playListName, int playItemId, int streamNumber,
            int componentType) {
        m_title = title;
        m_playList = playListName;
        m_playItem = playItemId;
        m_stream = streamNumber;
        m_type = componentType;
    }

    /** The locator tag of a component type. */
    static String tag(int componentType) {
        switch (componentType) {
        case STNComponentTable.PRIMARY_VIDEO:
            return "V1";
        case STNComponentTable.PRIMARY_AUDIO:
            return "A1";
        case STNComponentTable.PG_TEXTST:
            return "P";
        case STNComponentTable.SECONDARY_AUDIO:
            return "A2";
        case STNComponentTable.SECONDARY_VIDEO:
            return "V2";
        default:
            throw new JavaTVServiceError();
        }
    }

    public int getStreamNumber() {
        return m_stream;
    }

    /** "A1:2" */
    public String getName() {
        return tag(m_type) + ":" + m_stream;
    }

    /** The ISO 639-2 language of the stream; "" when it has none. */
    public String getAssociatedLanguage() {
        String language = BDJTitleInfoHelper.getLanguageFromC(m_playList, m_playItem, m_stream, m_type);
        return language == null ? "" : language;
    }

    public StreamType getStreamType() {
        switch (m_type) {
        case STNComponentTable.PRIMARY_VIDEO:
        case STNComponentTable.SECONDARY_VIDEO:
            return StreamType.VIDEO;
        case STNComponentTable.PRIMARY_AUDIO:
        case STNComponentTable.SECONDARY_AUDIO:
            return StreamType.AUDIO;
        case STNComponentTable.PG_TEXTST:
            return StreamType.SUBTITLES;
        default:
            return StreamType.UNKNOWN;
        }
    }

    /** From the BD-ROM stream_coding_type of the stream. */
    public CodingType getCodingType() {
        switch (BDJTitleInfoHelper.getStreamTypeFromC(m_playList, m_playItem, m_stream, m_type)) {
        case 0x02:
            return CodingType.MPEG2_VIDEO;
        case 0x1B:
            return CodingType.MPEG4_AVC_VIDEO;
        case 0xEA:
            return CodingType.SMPTE_VC1_VIDEO;
        case 0x80:
            return CodingType.LPCM_AUDIO;
        case 0x81:
            return CodingType.DOLBY_AC3_AUDIO;
        case 0x82:
            return CodingType.DTS_AUDIO;
        case 0x83:
            return CodingType.DOLBY_LOSSLESS_AUDIO;
        case 0x84:
        case 0xA1:
            return CodingType.DOLBY_DIGITAL_PLUS_AUDIO;
        case 0x85:
        case 0xA2:
            return CodingType.DTS_HD_AUDIO;
        case 0x86:
            return CodingType.DTS_HD_MASTER_AUDIO;
        case 0x90:
            return CodingType.PRESENTATION_GRAPHICS;
        case 0x91:
            return CodingType.INTERACTIVE_GRAPHICS;
        case 0x92:
            return CodingType.TEXT_SUBTITLE;
        default:
            return CodingType.UNKNOWN;
        }
    }

    public int getSubPathId() {
        return BDJTitleInfoHelper.getSubPathIdFromC(m_playList, m_playItem, m_stream, m_type);
    }

    public Service getService() {
        return new TitleImp(m_title >= 0 ? m_title : BDJTitleInfoHelper.getCurrentTitleNumberFromC());
    }

    public Locator getLocator() {
        return TitleImp.toLocator(TitleImp.locatorPrefix(m_title) + PlayListImp.locatorPart(m_playList)
                + ".ITEM:" + m_playItem + "." + getName());
    }

    public Date getUpdateTime() {
        return PlayListImp.updateTime(m_playList);
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public boolean equals(Object o) {
        if (!(o instanceof BDJServiceComponent)) {
            return false;
        }
        BDJServiceComponent c = (BDJServiceComponent) o;
        return c.m_title == m_title && c.m_playList.equals(m_playList) && c.m_playItem == m_playItem
                && c.m_stream == m_stream && c.m_type == m_type;
    }

    public int hashCode() {
        return ((m_playList.hashCode() * 31 + m_playItem) * 31 + m_type) * 31 + m_stream;
    }

    public String toString() {
        return String.valueOf(getLocator());
    }
}
