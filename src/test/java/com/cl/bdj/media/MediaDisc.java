package com.cl.bdj.media;

import host.Host;
import host.TestDisc;

/**
 * The disc of the media tests: playlist 1 (items of 40 s, with two angles and audio streams eng and fra, and
 * of 20 s; marks at 0, 10 and 50 s), playlists 2 and 3; title n runs the Xlet with the n-th argument, and
 * may play playlists 1 and 2.
 */
final class MediaDisc {

    static void start(String xlets, String xletClass, String... args) throws Exception {
        TestDisc disc = new TestDisc(xlets).line("disc id=000000000000000000000000000000d4 org=0x7fff0004");
        for (int i = 0; i < args.length; i++) {
            disc.line("title number=" + (i + 1) + " playlists=1,2").line("app org=0x7fff0004 id=" + (i + 1)
                    + " jar=00001 control=autostart binding=title class=" + xletClass + " args=" + args[i]);
        }
        disc.line("playlist id=1").line("item duration=40000 angles=2").line("stream kind=audio lang=eng")
                .line("stream kind=audio lang=fra").line("item duration=20000").line("stream kind=audio lang=eng")
                .line("mark time=0").line("mark time=10000").line("mark time=50000")
                .line("playlist id=2").line("item duration=30000").line("playlist id=3").line("item duration=1000");
        Host.start(disc.jar("00001", xlets).write(), 1);
    }

    /** The player selects the title, its output watched from then on. */
    static void title(int n) {
        TestDisc.clearOutput();
        Host.selectTitle(n);
    }

    static String await(String regex) throws InterruptedException {
        return TestDisc.await(regex, 10000);
    }

    private MediaDisc() {
    }
}
