package com.cl.bdj.media;

import static com.cl.bdj.media.MediaDisc.await;

import host.Host;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J8: an unsigned Xlet plays playlist 1 through JMF's Manager (src/test/xlets/media-player). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaPlaylistTest {

    @BeforeClass
    public static void start() throws Exception {
        MediaDisc.start("media-player", "mediatest.PlayerXlet", "play", "rules");
    }

    /**
     * Realize, prefetch, start with their events once each; duration, clock, video device taken from and given back
     * to the player; rate, media time, stop, end, close.
     */
    @Test
    public void j8PlaylistPlayer() throws Exception {
        await("media: lifecycle RealizeCompleteEvent PrefetchCompleteEvent StartEvent$");
        await("media: duration 60$");
        await("media: advanced [3-9]$");
        await("media: video device taken");
        await("media: rate set 2.0 now 2.0$");
        await("media: event RateChangeEvent");
        await("media: time 30$");
        await("media: stopped 500$"); // Prefetched
        await("media: deallocated 300$"); // Realized
        await("media: event ResourceReturnedEvent"); // the start after deallocate reserves the device again
        await("media: wait end");
        Host.command("playback end");
        await("media: end at 60$");
        await("media: event ControllerClosedEvent");
        await("media: missing playlist NoPlayerException");
        await("media: done");
    }

    /**
     * JMF errors of calls in wrong states; stop time; a second playlist player refused; closed; title access; a
     * Realized controller added, its end of media before the start.
     */
    @Test
    public void playerRules() throws Exception {
        MediaDisc.title(2);
        await("media: unrealized setMediaTime NotRealizedError");
        await("media: realized syncStart NotPrefetchedError");
        await("media: prefetched setTimeBase IncompatibleTimeBaseException");
        await("media: started deallocate ClockStartedError");
        await("media: started setStopTime again StopTimeSetError");
        await("media: stop time true 500$");
        await("media: event ResourceUnavailableEvent");
        await("media: closed start 300$"); // a closed player is not started again
        await("media: inaccessible playlist NoPlayerException");
        await("media: controller added 300$");
        await("media: started with controller 600$");
        await("media: done");
    }
}
