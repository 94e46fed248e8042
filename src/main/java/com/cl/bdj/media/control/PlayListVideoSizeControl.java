package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.media.PlayListPlayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

/** Size and place of the primary video; a size set before the start is applied at the start. */
public class PlayListVideoSizeControl extends BasicControl implements AWTVideoSizeControl {

    public PlayListVideoSizeControl(PlayListPlayer player) {
        super(player, null);
    }

    public AWTVideoSize getSize() {
        return m_Player.getSize();
    }

    /** The whole video on the whole video plane. */
    public AWTVideoSize getDefaultSize() {
        Dimension size = videoSize();
        Rectangle all = new Rectangle(0, 0, size.width, size.height);
        return new AWTVideoSize(all, all);
    }

    public Dimension getSourceVideoSize() {
        return videoSize();
    }

    public boolean setSize(AWTVideoSize size) {
        return m_Player.setSize(size);
    }

    /** Any source and destination rectangle is supported. */
    public AWTVideoSize checkSize(AWTVideoSize size) {
        return new AWTVideoSize(size.getSource(), size.getDestination());
    }

    /** Applies the size set while the player was not started; true when applied. */
    public boolean applySetting(AWTVideoSize size) {
        return null != size && BDJPlaneControlHelper.setAWTVideoSize(size, BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
    }
}
