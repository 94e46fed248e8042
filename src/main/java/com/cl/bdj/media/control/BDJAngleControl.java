package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;

/** Angle of the current play item; the change is told by the engine's event 10. */
public class BDJAngleControl extends BasicControl implements AngleControl {

    public BDJAngleControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public int getAvailableAngles() {
        int playList = playList();
        return playList < 0 ? 0 : helper().getNumberOfAngles(playList, playItem());
    }

    public int getCurrentAngle() {
        return helper().getCurrentAngleNum();
    }

    public void selectDefaultAngle() {
        selectAngle(1);
    }

    public void selectAngle(int angle) throws IllegalArgumentException {
        if (angle < 1 || angle > getAvailableAngles()) {
            throw new IllegalArgumentException("no angle " + angle);
        }
        MediaErrorHandler.errorTrace(helper().selectAngle(angle));
    }

    public void addAngleChangeListener(AngleChangeListener listener) {
        m_EventManager.addAngleChangeListener(listener);
    }

    public void removeAngleChangeListener(AngleChangeListener listener) {
        m_EventManager.removeAngleChangeListener(listener);
    }
}
