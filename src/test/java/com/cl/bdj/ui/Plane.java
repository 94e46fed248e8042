package com.cl.bdj.ui;

import static org.junit.Assert.fail;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Test support of the scene tests: a disc to build, snapshots of the graphics plane. */
final class Plane {
    private Plane() {
    }

    /** The graphics plane now, through the host's snapshot command. */
    static BufferedImage snapshot() throws Exception {
        File png = File.createTempFile("plane", ".png");
        Host.command("snapshot " + png);
        BufferedImage image = ImageIO.read(png);
        png.delete();
        return image;
    }

    /** Snapshots until every {x, y, argb} holds (the painting is asynchronous); fails after 5 s. */
    static BufferedImage until(int[]... pixels) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            BufferedImage plane = snapshot();
            String wrong = null;
            for (int[] p : pixels) {
                int argb = plane.getRGB(p[0], p[1]);
                if (argb != p[2] && wrong == null) {
                    wrong = String.format("(%d,%d) is %08x, not %08x", p[0], p[1], argb, p[2]);
                }
            }
            if (wrong == null) {
                return plane;
            }
            if (System.currentTimeMillis() > end) {
                fail("graphics plane " + plane.getWidth() + "x" + plane.getHeight() + ": " + wrong);
            }
            Thread.sleep(100);
        }
    }

    static int[] px(int x, int y, int argb) {
        return new int[] { x, y, argb };
    }
}
