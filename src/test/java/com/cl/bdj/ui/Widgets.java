package com.cl.bdj.ui;

import host.Host;
import host.TestDisc;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Test support of the widget tests: the title with the Xlet of src/test/xlets/widgets-keys, remote
 * keys, its printed events, and the widgets' pixels on the graphics plane.
 */
final class Widgets {
    static final int BG = 0xff203040, WHITE = 0xffffffff, BLACK = 0xff000000;
    // the widgets on the plane (the scene is at 160,90)
    static final Rectangle ENTRY = new Rectangle(180, 110, 400, 60), OFF = new Rectangle(620, 110, 200, 60),
            LIST = new Rectangle(180, 190, 400, 300);

    private Widgets() {
    }

    /** Starts the platform on the title; first: the widget the Xlet focuses (list|entry). */
    static void start(String first) throws Exception {
        TestDisc disc = new TestDisc("widgets").line("disc id=000000000000000000000000000000e1 org=0x7fff0004")
                .line("title number=1 havi=1").line("app org=0x7fff0004 id=1 jar=00001 "
                        + "class=widgetstest.WidgetsXlet control=autostart binding=title args=" + first)
                .jar("00001", "widgets-keys");
        Host.start(disc.write(), 1);
        TestDisc.await("widgets: shown", 10000);
    }

    /** Forgets the output, then presses the keys (each returns once the Xlet has taken it). */
    static void keys(String... keys) throws Exception {
        TestDisc.clearOutput();
        for (String k : keys) {
            Host.command("key " + k);
        }
    }

    /** The Xlet printed these lines (regular expressions) since the keys. */
    static void seen(String... lines) throws Exception {
        for (String l : lines) {
            TestDisc.await(l, 3000);
        }
    }

    /** The Xlet printed no such line since the keys. */
    static void unseen(String line) throws Exception {
        TestDisc.assertNoLine(line);
    }

    /** Snapshots until the focus border is shown on the widget (list|entry|off) alone. */
    static void focusShown(String widget) throws Exception {
        Plane.until(p -> widget.equals(focus(p)) ? null : "focus shown on '" + focus(p) + "'");
    }

    /** Which of the widgets shows the focus border (white on its left edge). */
    static String focus(BufferedImage plane) {
        String s = "";
        Rectangle[] r = { ENTRY, OFF, LIST };
        String[] names = { "entry", "off", "list" };
        for (int i = 0; i < r.length; i++) {
            if (plane.getRGB(r[i].x, r[i].y + r[i].height / 2) == WHITE) {
                s += names[i];
            }
        }
        return s;
    }

    static int[] pixels(BufferedImage plane, Rectangle r) {
        return plane.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
    }
}
