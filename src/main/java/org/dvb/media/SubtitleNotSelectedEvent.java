package org.dvb.media;

import java.util.EventObject;

public class SubtitleNotSelectedEvent extends EventObject {

    public SubtitleNotSelectedEvent(Object source) {
        super(source);
    }
}
