package com.cl.bdj.ui;

import static com.cl.bdj.ui.Plane.px;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.TestDisc;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J14: a SyncFrameAccurateAnimation (src/test/xlets/scene-faa) of 160x90 at (40,30) in a grey
 * full-plane scene; title 1 draws frames red, green, blue; title 2 (the animation at (240,130))
 * has repeat counts {1, 0}.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneAnimationTest {
    private static final int GREY = 0xff404040, BLUE = 0xff0000ff;

    @BeforeClass
    public static void start() throws Exception {
        String app = "app org=0x7fff0003 jar=00001 class=scenetest.FaaXlet control=autostart binding=title ";
        TestDisc disc = new TestDisc("faa").line("disc id=000000000000000000000000000000d5 org=0x7fff0003")
                .line("title number=1 havi=1").line(app + "id=1 args=job")
                .line("title number=2 havi=1").line(app + "id=2 args=rules").jar("00001", "scene-faa");
        Host.start(disc.write(), 1);
    }

    /** The drawn frames go to the FAA manager, which shows them in turn; the last one stays in the scene. */
    @Test
    public void j14AnimationFramesShownInTheScene() throws Exception {
        for (int i = 0; i < 3; i++) {
            TestDisc.await("faa frame " + i + " drawn=true shown=true", 10000);
        }
        Plane.until(px(40, 30, BLUE), px(199, 119, BLUE), px(39, 30, GREY), px(200, 119, GREY));
    }

    /**
     * A frame with repeat count 0 is skipped (the blue one stays, not the yellow one after it) and frees
     * its buffer at once;
     * getInstance refuses bad parameters, startDrawing an earlier frame; a stopped animation
     * takes no more frames than its buffers and shows none of them.
     */
    @Test
    public void rulesOfAnimation() throws Exception {
        TestDisc.clearOutput();
        Host.command("title 2");
        TestDisc.await("faa frame 3 drawn=true shown=true", 10000);
        for (String rule : new String[] { "frames", "locked", "repeat", "scale", "priority" }) {
            TestDisc.await("faa rule " + rule + " IllegalArgumentException", 5000);
        }
        String skip = TestDisc.await("faa rule skip waited", 10000); // a video frame, not the 2 s time-out
        assertTrue(skip, Long.parseLong(skip.replaceAll("\\D", "")) < 1500);
        TestDisc.await("faa rule order IllegalArgumentException", 5000);
        TestDisc.await("faa rule stopped false", 5000);
        Thread.sleep(300); // frames 10 and 11 (empty) would show within 2 video frames
        Plane.until(px(240, 130, BLUE), px(399, 219, BLUE), px(400, 219, GREY), px(40, 30, GREY));
    }
}
