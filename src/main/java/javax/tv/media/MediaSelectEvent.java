package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

/** The result of a media selection made through a MediaSelectControl. */
public abstract class MediaSelectEvent extends EventObject {

    private final Locator[] m_selection;

    public MediaSelectEvent(Controller source, Locator[] selection) {
        super(source);
        m_selection = selection;
    }

    public Controller getController() {
        return (Controller) getSource();
    }

    public Locator[] getSelection() {
        return m_selection;
    }
}
