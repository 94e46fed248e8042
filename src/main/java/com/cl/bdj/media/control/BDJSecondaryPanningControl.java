package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;

/** Position of the secondary audio in the mix. */
public class BDJSecondaryPanningControl extends BasicControl implements PanningControl {

    public BDJSecondaryPanningControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public void addPanningChangeListener(PanningChangeListener listener) {
        m_EventManager.addPanningChangeListener(listener);
    }

    public void removePanningChangeListener(PanningChangeListener listener) {
        m_EventManager.removePanningChangeListener(listener);
    }

    public float getLeftRight() {
        return valid(helper().getSecondaryAudioPanningX());
    }

    public float getFrontRear() {
        return valid(helper().getSecondaryAudioPanningY());
    }

    public float setLeftRight(float leftRight) {
        setPosition(leftRight, getFrontRear());
        return getLeftRight();
    }

    public float setFrontRear(float frontRear) {
        setPosition(getLeftRight(), frontRear);
        return getFrontRear();
    }

    public void setPosition(float leftRight, float frontRear) {
        leftRight = Math.max(-1.0f, Math.min(1.0f, leftRight));
        frontRear = Math.max(-1.0f, Math.min(1.0f, frontRear));
        if ((leftRight != getLeftRight() || frontRear != getFrontRear())
                && MediaErrorHandler.isSucceeded(helper().setSecondaryAudioPanning(leftRight, frontRear))) {
            m_EventManager.postPanningChangeEvent(new PanningChangeEvent(this, leftRight, frontRear));
        }
    }

    private static float valid(float value) {
        return BDJMediaControlHelper.InvalidPanningValue == value ? 0.0f : value;
    }
}
