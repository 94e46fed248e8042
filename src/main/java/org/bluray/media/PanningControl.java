package org.bluray.media;

import javax.media.Control;

/** Position of the secondary audio: left (-1) to right (1), rear (-1) to front (1). */
public interface PanningControl extends Control {

    public void addPanningChangeListener(PanningChangeListener listener);

    public void removePanningChangeListener(PanningChangeListener listener);

    public float getLeftRight();

    public float getFrontRear();

    public float setLeftRight(float leftRight);

    public float setFrontRear(float frontRear);

    public void setPosition(float leftRight, float frontRear);
}
