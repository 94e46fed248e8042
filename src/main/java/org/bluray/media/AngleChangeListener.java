package org.bluray.media;

import java.util.EventListener;

public interface AngleChangeListener extends EventListener {

    public void angleChange(AngleChangeEvent event);
}
