package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import java.util.ArrayList;
import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceInformationType;

import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleComponent;
import org.bluray.ti.TitleInformationType;

/** A play item of a playlist; its components are the streams of its stream number table. */
public class PlayItemImp implements PlayItem {

    private final int m_title;
    private final String m_playList;
    private final int m_playItem;

    /** A play item reached without a title (its locator names none). */
    public PlayItemImp(String playListName, int playItemId) {
        this(-1, playListName, playItemId);
    }

    PlayItemImp(int title, String playListName, int playItemId) {
        m_title = title;
        m_playList = playListName;
        m_playItem = playItemId;
    }

    public TitleComponent[] getComponents() {
        STNComponentTable table = BDJTitleInfoHelper.getEachComponentLengthFromC(m_playItem, m_playList);
        ArrayList list = new ArrayList();
        for (int t = 0; t < STNComponentTable.TYPES.length; t++) {
            int type = STNComponentTable.TYPES[t];
            for (int stream = 1; stream <= table.getCount(type); stream++) {
                list.add(new BDJServiceComponent(m_title, m_playList, m_playItem, stream, type));
            }
        }
        return (TitleComponent[]) list.toArray(new TitleComponent[list.size()]);
    }

    public Locator getLocator() {
        return TitleImp.toLocator(TitleImp.locatorPrefix(m_title) + PlayListImp.locatorPart(m_playList)
                + ".ITEM:" + m_playItem);
    }

    public Date getUpdateTime() {
        return PlayListImp.updateTime(m_playList);
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public boolean equals(Object o) {
        return o instanceof PlayItemImp && String.valueOf(getLocator()).equals(String.valueOf(((PlayItemImp) o).getLocator()));
    }

    public int hashCode() {
        return m_playList.hashCode() * 31 + m_playItem;
    }

    public String toString() {
        return String.valueOf(getLocator());
    }
}
