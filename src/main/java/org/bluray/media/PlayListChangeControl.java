package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

public interface PlayListChangeControl extends Control {

    public void selectPlayList(PlayList playList) throws InvalidPlayListException;

    public void selectPlayList(BDLocator locator) throws InvalidPlayListException;

    public BDLocator getCurrentPlayList();
}
