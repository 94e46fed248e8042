package com.cl.bdj.ui;

import static com.cl.bdj.ui.Plane.px;

import host.Host;
import host.TestDisc;

import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J3: two Xlets of a title (src/test/xlets/scene-compose) show their default HScenes: A filled
 * with a colour at (100,60), B without background fill at (500,300), shown later, so in front.
 * Each scene holds red, green and blue boxes ordered by HComponentOrdering to blue, green, red.
 * The title's default font is bold in the disc's font index.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneComposeTest {
    private static final int CLEAR = 0, A_BG = 0xff204060, RED = 0xffff0000, GREEN = 0xff00ff00,
            BLUE = 0xff0000ff, YELLOW = 0xffffff00;

    @BeforeClass
    public static void start() throws Exception {
        String app = "app org=0x7fff0003 jar=00001 class=scenetest.ComposeXlet control=autostart binding=title ";
        TestDisc disc = new TestDisc("scene").line("disc id=000000000000000000000000000000d3 org=0x7fff0003")
                .line("title number=1 havi=1 font=00001")
                .line(app + "id=1 args=A,100,60,640,360,ff204060,fill")
                .line(app + "id=2 args=B,500,300,640,360,00000000,nofill,500").jar("00001", "scene-compose");
        File fonts = new File(disc.folder, "BDMV/AUXDATA");
        fonts.mkdirs(); // the index names its DTD, which the disc does not hold
        Files.write(new File(fonts, "dvb.fontindex").toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE fontdirectory PUBLIC "
                + "\"-//DVB//DTD Font Directory 1.0//EN\" \"fontdirectory-1-0.dtd\">\n<fontdirectory><font><name>Sans</name>"
                + "<fontformat>OTF</fontformat><filename>00001.otf</filename><style>BOLD</style></font></fontdirectory>\n")
                .getBytes(StandardCharsets.UTF_8));
        Host.start(disc.write(), 1);
        TestDisc.await("scene B: shown", 10000);
    }

    /** The scenes' buffers are painted and composed back to front at their bounds; their font is the disc's. */
    @Test
    public void j3ScenesComposedOnTheGraphicsPlane() throws Exception {
        TestDisc.await("scene A: shown .* font style " + Font.BOLD, 5000); // the style of the title's font in the index
        Plane.until(px(50, 50, CLEAR), px(700, 100, A_BG), // outside the scenes; A's background
                px(130, 90, RED), px(250, 160, GREEN), px(400, 210, BLUE), // A's boxes in their z-order
                px(600, 380, RED), px(700, 310, A_BG), px(1000, 500, CLEAR)); // B in front, clear where empty
    }

    /** A component's repaint, a move, a dispose and a hide of a scene each reach the plane. */
    @Test
    public void sceneChangesReachThePlane() throws Exception {
        Host.command("key VK_1"); // to the front scene B: its red box repaints in yellow
        Plane.until(px(600, 380, YELLOW), px(130, 90, RED));
        Host.command("key VK_2"); // B moves by (40,20), its buffer with it
        Plane.until(px(530, 330, A_BG), px(570, 450, YELLOW));
        Host.command("key VK_4"); // B is disposed of
        Plane.until(px(600, 380, A_BG), px(570, 450, CLEAR), px(400, 210, BLUE));
        Host.command("key VK_3"); // A, in front now, is hidden
        Plane.until(px(700, 100, CLEAR), px(400, 210, CLEAR));
    }
}
