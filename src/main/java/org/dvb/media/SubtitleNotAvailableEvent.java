package org.dvb.media;

import java.util.EventObject;

public class SubtitleNotAvailableEvent extends EventObject {

    public SubtitleNotAvailableEvent(Object source) {
        super(source);
    }
}
