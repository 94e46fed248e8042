package org.davic.media;

import javax.media.Control;
import javax.media.Time;

public interface MediaTimePositionControl extends Control {

    /** Moves the presentation to the media time; the controls name the streams to present there. */
    public Time setMediaTimePosition(Time mediaTime, Control[] controls);

    public Time getMediaTimePosition();
}
