package javax.tv.media;

import java.awt.Dimension;

import javax.media.Control;

public interface AWTVideoSizeControl extends Control {

    public AWTVideoSize getSize();

    public AWTVideoSize getDefaultSize();

    public Dimension getSourceVideoSize();

    public boolean setSize(AWTVideoSize size);

    public AWTVideoSize checkSize(AWTVideoSize size);
}
