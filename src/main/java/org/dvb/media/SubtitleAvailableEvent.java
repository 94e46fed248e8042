package org.dvb.media;

import java.util.EventObject;

public class SubtitleAvailableEvent extends EventObject {

    public SubtitleAvailableEvent(Object source) {
        super(source);
    }
}
