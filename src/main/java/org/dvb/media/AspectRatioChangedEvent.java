package org.dvb.media;

/** The aspect ratio of the decoded video changed (VideoFormatControl.ASPECT_RATIO_*). */
public class AspectRatioChangedEvent extends VideoFormatEvent {

    private final int m_newRatio;

    public AspectRatioChangedEvent(Object source, int newRatio) {
        super(source);
        m_newRatio = newRatio;
    }

    public int getNewRatio() {
        return m_newRatio;
    }
}
