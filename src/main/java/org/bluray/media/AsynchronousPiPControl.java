package org.bluray.media;

import javax.media.Time;

/** A picture-in-picture video played independently of the primary video's timeline. */
public interface AsynchronousPiPControl extends PiPControl {

    public boolean start();

    public void stop();

    public void pause();

    public void resume();

    public Time getElapsedTime();
}
