package org.bluray.media;

import java.util.EventListener;

public interface UOMaskTableListener extends EventListener {

    public void receiveUOMaskedEvent(UOMaskedEvent event);

    public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event);
}
