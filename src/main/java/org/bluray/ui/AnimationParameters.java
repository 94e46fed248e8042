package org.bluray.ui;

/** Parameters of a frame-accurate animation. */
public class AnimationParameters {
    /** For each animation frame (cyclically), the number of video frames it is shown; null = 1 each. */
    public int[] repeatCount;
    public boolean lockedToVideo;
    public int scaleFactor = 1;
    public int threadPriority = Thread.NORM_PRIORITY;
    public FrameAccurateAnimationTimer faaTimer;
}
