package com.cl.bdj.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.TestDisc;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.awt.image.BDJByteArrayImageSource;
import sun.awt.image.BDJFileImageSource;

/**
 * J15: images of the disc decoded through the platform's image sources (BDJImageDecoder and
 * DxHelper's image store) into the pixels an image consumer gets. Xlets cannot name
 * sun.awt.image (package access), so the test is the caller, on the running platform.
 */
public class SceneImageTest {
    private static File s_folder;

    @BeforeClass
    public static void start() throws Exception {
        s_folder = new TestDisc("image").line("disc id=000000000000000000000000000000d6 org=0x7fff0003")
                .line("title number=1 havi=1").write();
        Host.start(s_folder, 1);
    }

    /** An ARGB test image: black with red, half-transparent green, blue and white corners. */
    private static File image(String name, String format, int w, int h) throws Exception {
        BufferedImage im = new BufferedImage(w, h, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, 0xff000000 | (y & 0xff));
        im.setRGB(0, 0, 0xffff0000);
        im.setRGB(w - 1, 0, 0x8000ff00);
        im.setRGB(0, h - 1, 0xff0000ff);
        im.setRGB(w - 1, h - 1, 0xffffffff);
        File f = new File(s_folder, name);
        assertTrue(ImageIO.write(im, format, f));
        return f;
    }

    /** Width, height and pixels as a consumer gets them. */
    private static int[] decode(ImageProducer source) throws Exception {
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(source), 0, 0, -1, -1, true);
        assertTrue("grabbed", grabber.grabPixels(5000));
        int[] pixels = (int[]) grabber.getPixels();
        int[] r = new int[pixels.length + 2];
        r[0] = grabber.getWidth();
        r[1] = grabber.getHeight();
        System.arraycopy(pixels, 0, r, 2, pixels.length);
        return r;
    }

    private static int at(int[] decoded, int x, int y) {
        return decoded[2 + y * decoded[0] + x];
    }

    /** A PNG from a file and from bytes: its size and pixels, alpha kept. */
    @Test
    public void j15ImagesDecodeToTheirSizeAndPixels() throws Exception {
        File png = image("small.png", "png", 40, 30);
        int[] fromFile = decode(new BDJFileImageSource(png.getPath()));
        assertEquals(40, fromFile[0]);
        assertEquals(30, fromFile[1]);
        assertEquals(0xffff0000, at(fromFile, 0, 0));
        assertEquals(0x8000ff00, at(fromFile, 39, 0));
        assertEquals(0xff0000ff, at(fromFile, 0, 29));
        assertEquals(0xffffffff, at(fromFile, 39, 29));
        assertEquals(0xff00000f, at(fromFile, 20, 15));
        assertArrayEquals(fromFile, decode(new BDJByteArrayImageSource(Files.readAllBytes(png.toPath()))));
    }

    /**
     * An image over 512K pixels comes in row bands, all rows right; GIF data goes to the JDK's
     * decoder with the same result; a part of a byte array is decoded (offset and length).
     */
    @Test
    public void bandsGifAndByteRange() throws Exception {
        int[] big = decode(new BDJFileImageSource(image("big.png", "png", 1000, 600).getPath()));
        assertEquals(1000, big[0]);
        assertEquals(600, big[1]);
        assertEquals(0xff0000ff, at(big, 0, 599));
        assertEquals(0xffffffff, at(big, 999, 599));
        assertEquals(0xff000000 | (524 & 0xff), at(big, 500, 524)); // first row of the second band
        assertEquals(0xff000000 | (523 & 0xff), at(big, 500, 523));

        File gif = image("small.gif", "gif", 40, 30);
        int[] g = decode(new BDJFileImageSource(gif.getPath()));
        assertEquals(40, g[0]);
        assertEquals(0xffff0000, at(g, 0, 0));
        assertEquals(0xffffffff, at(g, 39, 29));

        byte[] data = Files.readAllBytes(image("range.png", "png", 7, 5).toPath());
        byte[] padded = new byte[data.length + 20];
        System.arraycopy(data, 0, padded, 10, data.length);
        int[] r = decode(new BDJByteArrayImageSource(padded, 10, data.length));
        assertEquals(7, r[0]);
        assertEquals(5, r[1]);
        assertEquals(0xffffffff, at(r, 6, 4));
    }
}
