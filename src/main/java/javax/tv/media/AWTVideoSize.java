package javax.tv.media;

import java.awt.Rectangle;

/** The part of the source video shown and where it is shown on the screen, in pixels. */
public class AWTVideoSize {

    private final Rectangle m_source;
    private final Rectangle m_destination;

    public AWTVideoSize(Rectangle source, Rectangle dest) {
        m_source = new Rectangle(source);
        m_destination = new Rectangle(dest);
    }

    public Rectangle getSource() {
        return new Rectangle(m_source);
    }

    public Rectangle getDestination() {
        return new Rectangle(m_destination);
    }

    public String toString() {
        return "AWTVideoSize[source=" + m_source + ", destination=" + m_destination + "]";
    }
}
