package org.bluray.ti;

import javax.tv.service.Service;

/** A title of the disc, as a JavaTV service. */
public interface Title extends Service {

    public PlayList[] getPlayLists();

    public boolean hasAutoPlayList();
}
