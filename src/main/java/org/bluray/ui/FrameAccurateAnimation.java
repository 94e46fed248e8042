package org.bluray.ui;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.FAAManager;

import java.awt.Component;
import java.awt.Dimension;

/**
 * An animation whose frames are shown on exact video frames by the FAA engine (FAAManager);
 * m_id is the engine's id of the animation (-1 while it has none).
 */
public abstract class FrameAccurateAnimation extends Component {
    private static final long serialVersionUID = 1L;

    int m_id = -1;
    boolean m_destroyed;
    AnimationParameters m_params;
    Dimension m_size;
    int m_cachedThreadPriority;
    private boolean m_animated;

    FrameAccurateAnimation() {
    }

    static AnimationParameters cloneAnimationParameters(AnimationParameters params) {
        AnimationParameters copy = new AnimationParameters();
        copy.repeatCount = params.repeatCount == null ? null : params.repeatCount.clone();
        copy.lockedToVideo = params.lockedToVideo;
        copy.scaleFactor = params.scaleFactor;
        copy.threadPriority = params.threadPriority;
        copy.faaTimer = params.faaTimer;
        return copy;
    }

    /** Frees the engine's resources of the animation. */
    abstract void destroyImp();

    public synchronized boolean isAnimated() {
        return m_animated;
    }

    /** Starts presenting the frames drawn. */
    public void start() {
        synchronized (this) {
            if (m_destroyed || m_animated) {
                return;
            }
            m_animated = true;
        }
        FAAManager.getInstance().startAnimation(m_id, this, getFrameRate());
    }

    public void stop() {
        synchronized (this) {
            if (!m_animated) {
                return;
            }
            m_animated = false;
        }
        FAAManager.getInstance().stopAnimation(m_id);
    }

    public void destroy() {
        stop();
        synchronized (this) {
            if (m_destroyed) {
                return;
            }
            destroyImp();
            m_destroyed = true;
        }
    }

    /** The frame rate of the video, on whose frames the animation's frames are shown. */
    public float getFrameRate() {
        switch (BDJTitleInfoHelper.getPrimaryVideoFrameRate()) {
        case BDJTitleInfoHelper.BDROM_FR_24:
            return 24.0f;
        case BDJTitleInfoHelper.BDROM_FR_25:
            return 25.0f;
        case BDJTitleInfoHelper.BDROM_FR_29:
            return 30000.0f / 1001;
        case BDJTitleInfoHelper.BDROM_FR_50:
            return 50.0f;
        case BDJTitleInfoHelper.BDROM_FR_59:
            return 60000.0f / 1001;
        default:
            return 24000.0f / 1001;
        }
    }

    public void resetStartStopTime(FrameAccurateAnimationTimer timer) {
        if (m_params != null) {
            m_params.faaTimer = timer;
        }
    }

    /** A subclass may get a new engine id on a new size: the engine is told again. */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (m_id != -1) {
            FAAManager.getInstance().setDisplayState(m_id, getParent() != null);
            if (isAnimated()) {
                FAAManager.getInstance().startAnimation(m_id, this, getFrameRate());
            }
        }
    }
}
