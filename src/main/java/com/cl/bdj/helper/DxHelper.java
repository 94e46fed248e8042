package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Java side of the Dx renderer: the store of decoded (static) images, the registration of the
 * dynamic images the renderer composes (scene buffers, FAA images) and the command stream.
 *
 * Commands (ints; a command with a length counts its whole length):
 *   [8, len, (imageID, x, y, w, h)*]  scene layout: the scene images, back to front, on the graphics plane
 *   [9] / [10]                        start / end of one scene's painting
 *   [11, 4, srcImageID, dstImageID]   FAA frame: src's pixels replace dst's, then src is freed
 *   [12, 3, imageID]                  frees a dynamic image
 */
public final class DxHelper {
    public static final int CMD_PRESENT = 11;
    public static final int CMD_FREE = 12;

    /** Receives the commands recorded by a graphics context instead of the renderer. */
    public interface PushCommandHandler {
        void pushCommand(int[] commands);
    }

    private static final Map<Integer, BufferedImage> s_images = new HashMap<Integer, BufferedImage>();
    private static int s_nextImageID = 1;

    private DxHelper() {
    }

    /** Sends commands to the renderer. */
    public static void addCommand(int[] command) {
        long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            pAddCommand(ctx, command);
        }
    }

    /** Registers an image the renderer composes; returns its id. */
    public static int registerDynamicImage(BufferedImage image) {
        long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pRegisterImage(ctx, image);
        }
    }

    public static void disposeDynamicImage(int imageID) {
        addCommand(new int[] { CMD_FREE, 3, imageID });
    }

    /** Decodes an image file (PNG, JPEG, ...); -1 on failure. */
    public static int getStaticImageFromFile(String path) {
        try {
            return store(ImageIO.read(new File(path)));
        } catch (IOException e) {
            BDJTrace.error("DxHelper: cannot decode " + path + ": " + e);
            return -1;
        }
    }

    /** Decodes an image held in memory; -1 on failure. */
    public static int getStaticImageFromBuffer(byte[] data) {
        try {
            return store(ImageIO.read(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            BDJTrace.error("DxHelper: cannot decode " + data.length + " bytes: " + e);
            return -1;
        }
    }

    public static int getImageWidth(int imageID) {
        BufferedImage image = image(imageID);
        return image == null ? -1 : image.getWidth();
    }

    public static int getImageHeight(int imageID) {
        BufferedImage image = image(imageID);
        return image == null ? -1 : image.getHeight();
    }

    /** Copies pixels as non-premultiplied ARGB into argb[offset + row * scansize + column]. */
    public static void getImageData(int imageID, int x, int y, int w, int h, int offset, int scansize, int[] argb) {
        BufferedImage image = image(imageID);
        if (image != null) {
            image.getRGB(x, y, w, h, argb, offset, scansize);
        }
    }

    public static void disposeImage(int imageID) {
        synchronized (s_images) {
            s_images.remove(Integer.valueOf(imageID));
        }
    }

    private static int store(BufferedImage image) {
        if (image == null) {
            return -1; // no reader for the format
        }
        synchronized (s_images) {
            int id = s_nextImageID++;
            s_images.put(Integer.valueOf(id), image);
            return id;
        }
    }

    private static BufferedImage image(int imageID) {
        synchronized (s_images) {
            return s_images.get(Integer.valueOf(imageID));
        }
    }

    private static native void pAddCommand(long ctx, int[] command);

    private static native int pRegisterImage(long ctx, BufferedImage image);
}
