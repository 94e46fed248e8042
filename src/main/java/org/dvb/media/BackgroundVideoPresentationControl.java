package org.dvb.media;

public interface BackgroundVideoPresentationControl extends VideoPresentationControl {

    public boolean setVideoTransformation(VideoTransformation transformation);

    public VideoTransformation getVideoTransformation();

    public VideoTransformation getClosestMatch(VideoTransformation transformation);
}
