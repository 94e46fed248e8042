package org.bluray.ui;

import javax.media.Time;

/** The start and stop times of a frame-accurate animation. */
public class FrameAccurateAnimationTimer {
    private final Time m_start;

    private FrameAccurateAnimationTimer(Time start) {
        m_start = start;
    }

    /** A timer with fixed times, in nanoseconds. */
    public static FrameAccurateAnimationTimer getFixedStartAndStopTimes(long startTime, long stopTime) {
        if (stopTime < startTime) {
            throw new IllegalArgumentException("stop time before start time");
        }
        return new FrameAccurateAnimationTimer(new Time(startTime));
    }

    public Time getStartTime() {
        return m_start;
    }
}
