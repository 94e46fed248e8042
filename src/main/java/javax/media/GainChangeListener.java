package javax.media;

import java.util.EventListener;

/** BD-J form of JMF's GainChangeListener: an EventListener, as the platform's listener lists need. */
public interface GainChangeListener extends EventListener {

    public void gainChange(GainChangeEvent event);
}
