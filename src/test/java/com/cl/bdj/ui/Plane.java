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

    interface Check {
        /** What is wrong with the plane, or null. */
        String wrong(BufferedImage plane);
    }

    /** Snapshots until the check holds (the painting is asynchronous); fails after 5 s. */
    static BufferedImage until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            BufferedImage plane = snapshot();
            String wrong = check.wrong(plane);
            if (wrong == null) {
                return plane;
            }
            if (System.currentTimeMillis() > end) {
                fail(wrong);
            }
            Thread.sleep(100);
        }
    }

    /** Snapshots until every {x, y, argb} holds. */
    static BufferedImage until(int[]... pixels) throws Exception {
        return until(plane -> {
            for (int[] p : pixels) {
                int argb = plane.getRGB(p[0], p[1]);
                if (argb != p[2]) {
                    return String.format("graphics plane %dx%d: (%d,%d) is %08x, not %08x", plane.getWidth(),
                            plane.getHeight(), p[0], p[1], argb, p[2]);
                }
            }
            return null;
        });
    }

    static int[] px(int x, int y, int argb) {
        return new int[] { x, y, argb };
    }
}
