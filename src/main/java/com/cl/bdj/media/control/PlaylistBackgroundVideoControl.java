package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.media.PlayListPlayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;

/** Clipping, scaling and position of the primary video; one set before the start is applied at the start. */
public class PlaylistBackgroundVideoControl extends BasicControl implements BackgroundVideoPresentationControl {

    private static final float[] SCALING = { 0.25f, 0.5f, 1.0f };

    public PlaylistBackgroundVideoControl(PlayListPlayer player) {
        super(player, null);
    }

    public boolean setVideoTransformation(VideoTransformation transformation) {
        return null != transformation && m_Player.setVideoTransform(transformation);
    }

    public VideoTransformation getVideoTransformation() {
        return m_Player.getVideoTransformation();
    }

    /** The nearest supported scaling factors, the clip region within the video. */
    public VideoTransformation getClosestMatch(VideoTransformation transformation) {
        float[] scale = transformation.getScalingFactors();
        Rectangle clip = transformation.getClipRegion();
        if (null != clip) {
            Dimension size = videoSize();
            clip = clip.intersection(new Rectangle(0, 0, size.width, size.height));
        }
        return new VideoTransformation(clip, nearest(scale[0]), nearest(scale[1]), transformation.getVideoPosition());
    }

    public Dimension getInputVideoSize() {
        return videoSize();
    }

    public Dimension getVideoSize() {
        Rectangle clip = getClipRegion();
        float[] scale = getVideoTransformation().getScalingFactors();
        return new Dimension(Math.round(clip.width * scale[0]), Math.round(clip.height * scale[1]));
    }

    public boolean supportsClipping() {
        return true;
    }

    public Rectangle setClipRegion(Rectangle clipRect) {
        VideoTransformation now = getVideoTransformation();
        float[] scale = now.getScalingFactors();
        VideoTransformation clipped = getClosestMatch(new VideoTransformation(clipRect, scale[0], scale[1], now.getVideoPosition()));
        setVideoTransformation(clipped);
        return getClipRegion();
    }

    public Rectangle getClipRegion() {
        Rectangle clip = getVideoTransformation().getClipRegion();
        Dimension size = videoSize();
        return null != clip ? clip : new Rectangle(0, 0, size.width, size.height);
    }

    public float[] getHorizontalScalingFactors() {
        return SCALING.clone();
    }

    public float[] getVerticalScalingFactors() {
        return SCALING.clone();
    }

    /** Applies the transformation set while the player was not started; true when applied. */
    public boolean applyVideoTransformation(VideoTransformation transformation) {
        return null != transformation && BDJPlaneControlHelper.setVideoTransformation(transformation, BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
    }

    private static float nearest(float factor) {
        float best = SCALING[0];
        for (float s : SCALING) {
            if (Math.abs(s - factor) < Math.abs(best - factor)) {
                best = s;
            }
        }
        return best;
    }
}
