package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.BDJTrace;

import javax.tv.locator.Locator;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;

/**
 * A title of the disc as a JavaTV service: 0xFFFF First Play, 0 Top Menu, 1..N. Everything is
 * asked from the player when it is asked from the title, so a title object never goes stale.
 */
public class TitleImp implements Title {

    /** pGetServiceTypeFromC: the object type of the title in the index table. */
    static final int OBJECT_TYPE_HDMV = 1;
    static final int OBJECT_TYPE_BDJ = 2;

    private final int m_title;

    public TitleImp(int title) {
        m_title = title;
    }

    public int getTitleNumber() {
        return m_title;
    }

    /** "bd://<hex title>." or "bd://" for an unknown title (-1). */
    static String locatorPrefix(int title) {
        return title < 0 ? "bd://" : "bd://" + Integer.toHexString(title) + ".";
    }

    static BDLocator toLocator(String url) {
        try {
            return new BDLocator(url);
        } catch (org.davic.net.InvalidLocatorException e) {
            BDJTrace.error("invalid locator " + url);
            return null;
        }
    }

    public Locator getLocator() {
        return toLocator("bd://" + Integer.toHexString(m_title));
    }

    public String getName() {
        String name = BDJTitleInfoHelper.retrieveTitleDetails(m_title);
        if (name != null) {
            return name;
        }
        return m_title == 0xFFFF ? "First Play" : m_title == 0 ? "Top Menu" : "Title " + m_title;
    }

    public boolean hasMultipleInstances() {
        return false;
    }

    public ServiceType getServiceType() {
        switch (BDJTitleInfoHelper.getServiceTypeFromC(m_title)) {
        case OBJECT_TYPE_BDJ:
            return ServiceType.DATA_APPLICATION;
        case OBJECT_TYPE_HDMV:
            return ServiceType.DIGITAL_TV;
        default:
            return ServiceType.UNKNOWN;
        }
    }

    public SIRequest retrieveDetails(SIRequestor requestor) {
        if (requestor == null) {
            throw new NullPointerException();
        }
        // request type 0: the service details, answered by the SIManagerImp
        return new SIRequestImp(requestor, (BDLocator) getLocator(), 0);
    }

    /** The playlists the title may play. */
    public PlayList[] getPlayLists() {
        String[] names = BDJTitleInfoHelper.getAccessiblePlayLists(m_title);
        if (names == null) {
            return new PlayList[0];
        }
        PlayList[] lists = new PlayList[names.length];
        for (int i = 0; i < names.length; i++) {
            PlayListImp list = new PlayListImp(m_title);
            list.setPlayListName(names[i]);
            list.setPlayListId(Integer.parseInt(names[i]));
            lists[i] = list;
        }
        return lists;
    }

    public boolean hasAutoPlayList() {
        return BDJTitleInfoHelper.hasAutoStartPlayList(m_title);
    }

    public boolean equals(Object o) {
        return o instanceof TitleImp && ((TitleImp) o).m_title == m_title;
    }

    public int hashCode() {
        return m_title;
    }

    public String toString() {
        return "Title[" + Integer.toHexString(m_title) + "]";
    }
}
