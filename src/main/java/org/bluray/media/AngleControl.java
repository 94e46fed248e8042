package org.bluray.media;

import javax.media.Control;

/** Angle of the multi-angle play items. Angles are numbered from 1. */
public interface AngleControl extends Control {

    public int getAvailableAngles();

    public int getCurrentAngle();

    public void selectDefaultAngle();

    public void selectAngle(int angle) throws IllegalArgumentException;

    public void addAngleChangeListener(AngleChangeListener listener);

    public void removeAngleChangeListener(AngleChangeListener listener);
}
