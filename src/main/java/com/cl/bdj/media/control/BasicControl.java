package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import java.awt.Component;
import java.awt.Dimension;

import javax.media.Control;

import org.bluray.net.BDLocator;

/**
 * Base of the playlist player's controls. They are built while the player is constructed, so the
 * constructors only keep their arguments.
 */
public abstract class BasicControl implements Control {

    protected final PlayListPlayer m_Player;
    protected final BDJMediaEventManager m_EventManager;

    protected BasicControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        m_Player = player;
        m_EventManager = eventManager;
    }

    public Component getControlComponent() {
        return null;
    }

    protected static BDJMediaControlHelper helper() {
        return BDJMediaControlHelper.getInstance();
    }

    /** The playlist the player presents (or will present), -1 when it has none. */
    protected int playList() {
        BDLocator locator = m_Player.getCurrentLocator();
        return null == locator ? -1 : locator.getPlayListId();
    }

    /** The resolution of the playlist's video, 1920x1080 when unknown. */
    protected Dimension videoSize() {
        VideoAttribute attribute = m_Player.getVideoAttribute();
        return null == attribute ? new Dimension(1920, 1080) : attribute.getVideoResolution();
    }

    /** The play item presented, else the first one. */
    protected int playItem() {
        return playList() < 0 ? 0 : m_Player.getCurrentPlayItem();
    }
}
