package com.cl.bdj.media;

import static com.cl.bdj.media.MediaDisc.await;
import static org.junit.Assert.assertEquals;

import host.TestDisc;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J7: an unsigned Xlet plays a sound of its JAR with HSound (src/test/xlets/media-sound); the engine's stand-in
 * prints the audio it plays.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaSoundTest {

    @BeforeClass
    public static void start() throws Exception {
        MediaDisc.start("media-sound", "soundtest.SoundXlet", "play", "errors");
    }

    /** Played once; looped, so restarted at each end until stopped; then sound bytes set and played. */
    @Test
    public void j7HSound() throws Exception {
        await("sound: loaded jar");
        await("host: sound \\d+ plays 1044 bytes 0-250 ms");
        await("sound: loop");
        TestDisc.clearOutput();
        await("host: sound \\d+ ends");
        TestDisc.clearOutput();
        await("host: sound \\d+ plays 1044 bytes"); // restarted by the loop
        await("host: sound \\d+ stops");
        await("sound: stopped");
        TestDisc.clearOutput();
        assertEquals("sound: set", await("plays 1044 bytes|sound: set")); // not restarted once stopped
        await("host: sound \\d+ plays 48000 bytes 0-250 ms");
        await("sound: done");
    }

    /** No bytes; a file the Xlet may not read; a missing sound. */
    @Test
    public void soundErrors() throws Exception {
        MediaDisc.title(2);
        await("sound: set null IllegalArgumentException");
        await("sound: load file outside IOException .*SecurityException");
        await("sound: load missing url IOException .*FileNotFoundException");
        await("sound: done");
    }
}
