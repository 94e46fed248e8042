package org.havi.ui;

/** A point in normalised screen coordinates (0.0 .. 1.0 covers the screen). */
public class HScreenPoint {
    public float x;
    public float y;

    public HScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
