package org.bluray.media;

/** Picture-in-picture: the secondary video streams. */
public interface PiPControl extends StreamNavigationControl {

    public void setDisplay(boolean display);

    public boolean getDisplay();

    public void setFullScreen(boolean fullScreen);

    public boolean getFullScreen();

    public boolean getIsSyncedDuringTrickPlay();

    public void addPiPStatusListener(PiPStatusListener listener);

    public void removePiPStatusListener(PiPStatusListener listener);
}
