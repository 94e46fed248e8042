package com.cl.bdj.media;

import static com.cl.bdj.media.MediaDisc.await;

import host.Host;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J9: an unsigned Xlet uses the controls of its playlist player (src/test/xlets/media-player). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaControlsTest {

    @BeforeClass
    public static void start() throws Exception {
        MediaDisc.start("media-player", "mediatest.PlayerXlet", "controls", "control-errors");
    }

    /** Mark reached, audio stream and angle selected, gain set, media-time event: each reported back. */
    @Test
    public void j9PlaybackControls() throws Exception {
        await("media: wait mark");
        Host.command("playback mark 1");
        await("media: mark 1$");
        await("media: audio 2 fra$");
        await("media: angle 2 2$");
        await("media: gain 0.5 event 0.5$");
        await("media: media time event 7 true true$");
        await("media: done");
    }

    /** A skip to a mark moves the presentation there; what is not in the play item is refused; gain is clipped. */
    @Test
    public void skipsAndRefusedSelections() throws Exception {
        MediaDisc.title(2);
        await("media: skipped to 10$");
        await("media: skip to missing mark IllegalArgumentException");
        await("media: missing audio stream StreamNotAvailableException");
        await("media: missing audio language LanguageNotAvailableException");
        await("media: audio 2$");
        await("media: missing angle IllegalArgumentException");
        await("media: gain clipped 1.0$");
        await("media: done");
    }
}
