package com.cl.bdj.media.control;

import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.protocol.bd.DataSource;

import java.io.IOException;

import javax.media.Controller;
import javax.media.IncompatibleSourceException;
import javax.media.MediaLocator;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.davic.net.InvalidLocatorException;

/** Gives the player another playlist; a started player goes on with the new one. */
public class BDJPlayListChangControl extends BasicControl implements PlayListChangeControl {

    public BDJPlayListChangControl(PlayListPlayer player) {
        super(player, null);
    }

    public void selectPlayList(PlayList playList) throws InvalidPlayListException {
        try {
            selectPlayList(new BDLocator(playList.getLocator().toExternalForm()));
        } catch (InvalidLocatorException e) {
            throw new InvalidPlayListException(e.getMessage());
        }
    }

    public void selectPlayList(BDLocator locator) throws InvalidPlayListException {
        if (null == locator || !locator.isPlayListItem()) {
            throw new InvalidPlayListException("not a playlist: " + locator);
        }
        DataSource source = new DataSource();
        source.setLocator(new MediaLocator(locator.toExternalForm()));
        boolean started = Controller.Started == m_Player.getState();
        if (started) {
            m_Player.stop();
        }
        try {
            m_Player.setSource(source);
        } catch (IOException e) {
            throw new InvalidPlayListException(e.getMessage());
        } catch (IncompatibleSourceException e) {
            throw new InvalidPlayListException(e.getMessage());
        } finally {
            if (started) {
                m_Player.start();
            }
        }
    }

    public BDLocator getCurrentPlayList() {
        return m_Player.getCurrentLocator();
    }
}
