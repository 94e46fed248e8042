package org.dvb.media;

import javax.media.Control;

/** Format of the decoded video and of its conversion to the display. */
public interface VideoFormatControl extends Control {

    public static final int ASPECT_RATIO_UNKNOWN = -1;
    public static final int ASPECT_RATIO_4_3 = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int AFD_NOT_PRESENT = -1;
    public static final int DAR_16_9 = 2;
    public static final int DFC_PROCESSING_NONE = 0;

    public int getAspectRatio();

    public int getActiveFormatDefinition();

    public int getDecoderFormatConversion();

    public VideoTransformation getVideoTransformation(int dfc);

    public int getDisplayAspectRatio();

    public boolean isPlatform();

    public void addVideoFormatListener(VideoFormatListener listener);

    public void removeVideoFormatListener(VideoFormatListener listener);
}
