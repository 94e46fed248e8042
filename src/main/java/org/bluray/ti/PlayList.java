package org.bluray.ti;

import javax.tv.service.SIElement;

/** A playlist of the disc. */
public interface PlayList extends SIElement {

    /** The playlist file name without extension ("00001"). */
    public String getFileName();

    public int getId();

    public PlayItem[] getPlayItems();
}
