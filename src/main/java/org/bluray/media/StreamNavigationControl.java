package org.bluray.media;

import javax.media.Control;

/** Stream selection by stream number (from 1) in the STN table of the current play item. */
public interface StreamNavigationControl extends Control {

    public void selectStreamNumber(int number) throws StreamNotAvailableException;

    public int getCurrentStreamNumber();

    public int[] listAvailableStreamNumbers();
}
