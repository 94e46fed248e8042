package org.dvb.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/** An off-screen ARGB image an application can draw into and read back. */
public class DVBBufferedImage extends Image {
    private final BufferedImage m_image;

    public DVBBufferedImage(int width, int height) {
        m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Graphics getGraphics() {
        return m_image.createGraphics();
    }

    public int getWidth() {
        return m_image.getWidth();
    }

    public int getHeight() {
        return m_image.getHeight();
    }

    public int getWidth(ImageObserver observer) {
        return m_image.getWidth();
    }

    public int getHeight(ImageObserver observer) {
        return m_image.getHeight();
    }

    /** Copies pixels as ARGB into rgbArray[offset + row * scansize + column]. */
    public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        return m_image.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    public ImageProducer getSource() {
        return m_image.getSource();
    }

    public Object getProperty(String name, ImageObserver observer) {
        return m_image.getProperty(name, observer);
    }
}
