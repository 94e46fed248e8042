package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.security.BDJSecurityManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The frame-accurate animation engine. An animation has an image (a dynamic image), a queue of
 * at most bufferCount frames (each a Dx command buffer) and repeat counts. While it runs, the
 * engine thread ticks on the video frames: when the frame shown has stayed its repeat count,
 * the next queued frame is sent to the renderer and, if the animation is displayed in a scene,
 * its component is repainted (it draws the animation image into the scene).
 */
public final class FAAManager {
    private static final FAAManager s_instance = new FAAManager();
    /** How long syncWaitFAA waits for a free frame buffer. */
    private static final long SYNC_WAIT_MS = 2000;

    private static final class Animation {
        final int bufferCount;
        final LinkedList<int[]> queue = new LinkedList<int[]>();
        int[] repeat = { 1 };
        boolean displayed;
        Component component; // non-null while running
        long period;         // ns per video frame
        long nextTick;       // System.nanoTime() of the next video frame
        int ticksLeft;       // video frames the shown frame still stays
        long presented;      // frames presented
        int grantedFrame = -1;
        int lastQueuedFrame = -1;

        Animation(int bufferCount) {
            this.bufferCount = bufferCount;
        }
    }

    private final Map<Integer, Animation> m_animations = new HashMap<Integer, Animation>();
    private int m_nextID = 1;
    private Thread m_engine;

    private FAAManager() {
    }

    public static FAAManager getInstance() {
        return s_instance;
    }

    /** A synchronous animation drawn into the dynamic image imageID; -1 on failure. */
    public synchronized int createSyncFAAObject(int imageID, int bufferCount, int width, int height) {
        if (imageID == -1 || bufferCount <= 0 || width <= 0 || height <= 0) {
            return -1;
        }
        int id = m_nextID++;
        m_animations.put(Integer.valueOf(id), new Animation(bufferCount));
        return id;
    }

    public boolean destroyFAAObject(int id) {
        Animation a;
        synchronized (this) {
            a = m_animations.remove(Integer.valueOf(id));
            notifyAll();
        }
        if (a == null) {
            return false;
        }
        for (int[] frame : a.queue) {
            discard(frame);
        }
        return true;
    }

    public synchronized void setRepeatCount(int id, int[] repeatCount) {
        Animation a = m_animations.get(Integer.valueOf(id));
        if (a != null && repeatCount != null && repeatCount.length > 0) {
            a.repeat = repeatCount.clone();
        }
    }

    /** Whether the animation is in a scene (its frames then repaint it). */
    public synchronized void setDisplayState(int id, boolean displayed) {
        Animation a = m_animations.get(Integer.valueOf(id));
        if (a != null) {
            a.displayed = displayed;
        }
    }

    /**
     * Waits until a frame buffer is free for the frame: non-zero then, 0 if the frame is too
     * late (not after the last frame queued) or no buffer frees in time (or the animation is
     * stopped with a full queue).
     */
    public synchronized int syncWaitFAA(int id, int frame) {
        Animation a = m_animations.get(Integer.valueOf(id));
        if (a == null || frame <= a.lastQueuedFrame) {
            return 0;
        }
        long end = System.currentTimeMillis() + SYNC_WAIT_MS;
        while (a.queue.size() >= a.bufferCount) {
            long left = end - System.currentTimeMillis();
            if (a.component == null || left <= 0 || m_animations.get(Integer.valueOf(id)) != a) {
                return 0;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        a.grantedFrame = frame;
        return 1;
    }

    /** Queues the commands of the frame granted by syncWaitFAA; false if they will not be shown. */
    public boolean syncSetNextCommandBuffer(int id, int[] commands, int size) {
        int[] frame = Arrays.copyOf(commands, size);
        synchronized (this) {
            Animation a = m_animations.get(Integer.valueOf(id));
            if (a != null && a.grantedFrame >= 0 && a.queue.size() < a.bufferCount) {
                a.queue.add(frame);
                a.lastQueuedFrame = a.grantedFrame;
                a.grantedFrame = -1;
                return true;
            }
        }
        discard(frame);
        return false;
    }

    /** The animation (its component) starts showing its frames at the video frame rate. */
    public synchronized void startAnimation(int id, Component component, float frameRate) {
        Animation a = m_animations.get(Integer.valueOf(id));
        if (a == null) {
            return;
        }
        a.component = component;
        a.period = (long) (1000000000.0 / frameRate);
        a.nextTick = System.nanoTime();
        a.ticksLeft = 0;
        if (m_engine == null) {
            BDJSecurityManager.getInstance().enterMiddleWare();
            try {
                m_engine = new Thread(MainXletContext.getBaseThreadGroup(), new Runnable() {
                    public void run() {
                        runEngine();
                    }
                }, "FAAEngine");
                m_engine.setDaemon(true);
                m_engine.start();
            } finally {
                BDJSecurityManager.getInstance().leaveMiddleWare();
            }
        }
        notifyAll();
    }

    public synchronized void stopAnimation(int id) {
        Animation a = m_animations.get(Integer.valueOf(id));
        if (a != null) {
            a.component = null;
            notifyAll();
        }
    }

    private void runEngine() {
        List<int[]> frames = new ArrayList<int[]>();
        List<Component> repaints = new ArrayList<Component>();
        List<int[]> skipped = new ArrayList<int[]>();
        while (true) {
            synchronized (this) {
                long wait = Long.MAX_VALUE;
                while (frames.isEmpty() && skipped.isEmpty()) {
                    long now = System.nanoTime();
                    wait = Long.MAX_VALUE;
                    for (Animation a : m_animations.values()) {
                        if (a.component == null) {
                            continue;
                        }
                        if (now - a.nextTick > 10 * a.period) {
                            a.nextTick = now; // late by far: no catching up
                        }
                        while (a.nextTick <= now) {
                            a.nextTick += a.period;
                            if (a.ticksLeft > 0) {
                                a.ticksLeft--;
                            }
                            while (a.ticksLeft == 0 && !a.queue.isEmpty()) {
                                int count = a.repeat[(int) (a.presented++ % a.repeat.length)];
                                if (count <= 0) {
                                    skipped.add(a.queue.poll());
                                    notifyAll();
                                    continue;
                                }
                                frames.add(a.queue.poll());
                                repaints.add(a.displayed ? a.component : null);
                                a.ticksLeft = count;
                                notifyAll();
                            }
                        }
                        wait = Math.min(wait, a.nextTick - now);
                    }
                    if (frames.isEmpty() && skipped.isEmpty()) {
                        try {
                            if (wait == Long.MAX_VALUE) {
                                wait();
                            } else {
                                wait(wait / 1000000, (int) (wait % 1000000));
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
            for (int i = 0; i < frames.size(); i++) {
                DxHelper.addCommand(frames.get(i));
                if (repaints.get(i) != null) {
                    repaints.get(i).repaint();
                }
            }
            for (int[] frame : skipped) {
                discard(frame);
            }
            frames.clear();
            repaints.clear();
            skipped.clear();
        }
    }

    /** Frees the frame images of commands that will not be shown (BDJBackdoor's [11, 4, frame, target]). */
    private static void discard(int[] commands) {
        for (int i = 0; i + 3 < commands.length; i += 4) {
            DxHelper.disposeDynamicImage(commands[i + 2]);
        }
    }
}
