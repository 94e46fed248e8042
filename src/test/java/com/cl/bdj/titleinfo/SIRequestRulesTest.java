package com.cl.bdj.titleinfo;

import static org.junit.Assert.assertEquals;

import host.Disc;
import host.Host;
import host.TestDisc;

import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules J11 rests on, seen by an unsigned Xlet of title 1 (src/test/xlets/si-titles "ask"):
 * each SI element request is answered once, from what the disc has for the title; a request
 * cancelled while queued is told CANCELED once; reading is free, selecting a title is not.
 */
public class SIRequestRulesTest {

    private static final String[] ASKED = {
        "bd://1.PLAYLIST:00010", "bd://1.PLAYLIST:00099", "bd://1.PLAYLIST:00001", "bd://1.PLAYLIST:00002.ITEM:1",
        "bd://1.PLAYLIST:00002.ITEM:2", "bd://1.PLAYLIST:00002.ITEM:0.A1:2&P:1", "bd://1.PLAYLIST:00002.ITEM:0.A1:3",
        "bd://1.PLAYLIST:00002.ITEM:0.Q:1", "bd://1.PLAYLIST:00011", "bd://00000000000000000000000000000003" };

    @BeforeClass
    public static void start() throws Exception {
        StringBuilder args = new StringBuilder("ask");
        for (String locator : ASKED) args.append(',').append(locator);
        TestDisc disc = new TestDisc("si-rules").line("disc     id=00000000000000000000000000000003 org=0x7fff0001")
                .line("title    number=1 type=bdj playlists=2,10,11")
                .line("app      org=0x7fff0001 id=0x0003 jar=00001 class=si.SIXlet args=" + args)
                .line("title    number=2 type=bdj playlists=1")
                .line("playlist id=1\nitem     duration=1000")
                .line("playlist id=2\nitem     duration=1000")
                .line("stream   kind=audio lang=eng\nstream   kind=audio lang=fra\nstream   kind=pg lang=deu")
                .line("item     duration=1000")
                .line("playlist id=10\nitem     duration=1000")
                // a playlist of a later version than the player's (PSR 31: 0x0240)
                .line("playlist id=11 version=0x0300\nitem     duration=1000")
                .jar("00001", "si-titles");
        Host.start(disc.write(), 1);
    }

    private static void answered(int asked, String answer) throws InterruptedException {
        String line = "SI: " + ASKED[asked] + " ";
        assertEquals(line + answer, TestDisc.await("^" + Pattern.quote(line), 20000));
    }

    /** Playlists, play items and components: found, or DATA_UNAVAILABLE when the disc or the
     *  title has none; a malformed tag UNKNOWN; every request is told once. */
    @Test
    public void elementRequestsAreAnsweredOnceFromTheDisc() throws Exception {
        answered(0, "OK PlayList 00010 items=1"); // a 5-digit decimal name, not octal (was "12")
        answered(1, "FAIL DATA_UNAVAILABLE"); // not on the disc
        answered(2, "FAIL DATA_UNAVAILABLE"); // not one of title 1's playlists
        answered(3, "OK PlayItem bd://PLAYLIST:00002.ITEM:1");
        answered(4, "FAIL DATA_UNAVAILABLE");
        answered(5, "OK A1:2 AUDIO fra, P:1 SUBTITLES deu");
        answered(6, "FAIL DATA_UNAVAILABLE");
        answered(7, "FAIL UNKNOWN");
        answered(8, "FAIL DATA_UNAVAILABLE"); // an incompatible playlist: once (was told twice)
        answered(9, "FAIL DATA_UNAVAILABLE"); // no title: answered too (was never answered)
    }

    @Test
    public void cancelledRequestIsToldCanceledOnce() throws Exception {
        TestDisc.await("^SI: cancel FAIL CANCELED again=false$", 30000);
    }

    /** ReadPermission is free; an unsigned Xlet may access its service context but not select. */
    @Test
    public void unsignedXletMayReadButNotSelect() throws Exception {
        TestDisc.await("^SI: context bd://1$", 30000);
        TestDisc.await("^SI: select SecurityException$", 5000);
        Thread.sleep(500);
        assertEquals(1, Disc.currentTitle);
    }
}
