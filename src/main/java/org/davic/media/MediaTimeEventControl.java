package org.davic.media;

import javax.media.Control;

/** Media times (in nanoseconds) at which listeners are told the presentation passed. */
public interface MediaTimeEventControl extends Control {

    public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id);

    public void notifyWhen(MediaTimeEventListener listener, long mediaTime);
}
