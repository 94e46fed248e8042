package com.cl.bdj.helper;

import java.util.ArrayList;
import java.util.List;

import org.bluray.ui.FrameAccurateAnimation;

/** The frame-accurate animations of one application, destroyed when it goes away. */
public class FAAContainer {
    private final List<FrameAccurateAnimation> m_animations = new ArrayList<FrameAccurateAnimation>();

    public synchronized void addFAAObject(FrameAccurateAnimation animation) {
        m_animations.add(animation);
    }

    public void removeAllFAA() {
        FrameAccurateAnimation[] all;
        synchronized (this) {
            all = m_animations.toArray(new FrameAccurateAnimation[m_animations.size()]);
            m_animations.clear();
        }
        for (int i = 0; i < all.length; i++) {
            all[i].destroy();
        }
    }
}
