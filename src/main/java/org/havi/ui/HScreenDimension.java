package org.havi.ui;

/** A size in normalised screen coordinates. */
public class HScreenDimension {
    public float width;
    public float height;

    public HScreenDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
