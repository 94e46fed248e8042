package com.cl.bdj.media;

import com.cl.bdj.helper.BDJMediaControlHelper;

import javax.media.Time;
import javax.media.TimeBase;

/** The time base of all players: a monotonic clock, mapped to the player's navigation system clock. */
public final class DefaultTimeBase implements TimeBase {

    private static final DefaultTimeBase s_instance = new DefaultTimeBase();

    private final long m_origin = System.nanoTime();
    /** Navigation system clock minus time-base time, as last sampled. */
    private volatile long m_navOffset;

    public static DefaultTimeBase getInstance() {
        return s_instance;
    }

    private DefaultTimeBase() {
    }

    public long getNanoseconds() {
        return System.nanoTime() - m_origin;
    }

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    /** Samples the offset between this time base and the navigation system clock. */
    public void resetOffset() {
        long before = getNanoseconds();
        long[] clock = BDJMediaControlHelper.getInstance().getNavSystemClock();
        if (clock != null && clock.length > 1 && MediaErrorHandler.isSucceeded((int) clock[0])) {
            m_navOffset = clock[1] - (before + getNanoseconds()) / 2;
        }
    }

    /** The navigation system clock value at a time of this time base. */
    public long mapToNavSystemClock(long timeBaseNanos) {
        return timeBaseNanos + m_navOffset;
    }
}
