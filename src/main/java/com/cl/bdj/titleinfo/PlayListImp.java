package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.StringUtil;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceInformationType;

import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleInformationType;

/** A playlist of the disc; its name is the 5-digit file name ("00001"). */
public class PlayListImp implements PlayList {

    private final int m_title;
    private String m_name;
    private int m_id = -1;

    /** A playlist reached without a title (its locator names none). */
    public PlayListImp() {
        this(-1);
    }

    PlayListImp(int title) {
        m_title = title;
    }

    public void setPlayListName(String name) {
        m_name = name;
    }

    public void setPlayListId(int id) {
        m_id = id;
    }

    /** The update time the player gives for a playlist (text of the ms since 1970), or null. */
    static Date updateTime(String playListName) {
        String text = BDJTitleInfoHelper.getUpdateTimeFromC(playListName);
        try {
            return text == null ? null : new Date(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "PLAYLIST:nnnnn" of a playlist name. */
    static String locatorPart(String playListName) {
        return "PLAYLIST:" + StringUtil.toZeroPadString(playListName, 5);
    }

    public String getFileName() {
        return StringUtil.toZeroPadString(m_name, 5);
    }

    public int getId() {
        return m_id;
    }

    public PlayItem[] getPlayItems() {
        int n = BDJTitleInfoHelper.getPlayItemsLengthFromC(m_name);
        PlayItem[] items = new PlayItem[Math.max(0, n)];
        for (int i = 0; i < items.length; i++) {
            items[i] = new PlayItemImp(m_title, m_name, i);
        }
        return items;
    }

    public Locator getLocator() {
        return TitleImp.toLocator(TitleImp.locatorPrefix(m_title) + locatorPart(m_name));
    }

    public Date getUpdateTime() {
        return updateTime(m_name);
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public boolean equals(Object o) {
        return o instanceof PlayListImp && String.valueOf(getLocator()).equals(String.valueOf(((PlayListImp) o).getLocator()));
    }

    public int hashCode() {
        return m_id;
    }

    public String toString() {
        return String.valueOf(getLocator());
    }
}
