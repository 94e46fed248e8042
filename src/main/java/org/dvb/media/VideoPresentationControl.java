package org.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Control;

/** Size, clipping and scaling of a presented video. */
public interface VideoPresentationControl extends Control {

    public Dimension getInputVideoSize();

    public Dimension getVideoSize();

    public boolean supportsClipping();

    public Rectangle setClipRegion(Rectangle clipRect);

    public Rectangle getClipRegion();

    public float[] getHorizontalScalingFactors();

    public float[] getVerticalScalingFactors();
}
