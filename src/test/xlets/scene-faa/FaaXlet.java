package scenetest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ui.AnimationParameters;
import org.bluray.ui.SyncFrameAccurateAnimation;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * A SyncFrameAccurateAnimation of 160x90 in the full-plane default scene (grey). args[0] "job":
 * at (40,30), started, frames 0..2 drawn red, green, blue. "rules": at (240,130), repeat counts {1, 0}
 * (every second frame skipped) with frames red, green, blue, yellow; then what getInstance,
 * startDrawing and a stopped animation refuse ("faa rule <name> <result>"), and how long a frame waits for a
 * buffer freed by a skipped frame.
 */
public class FaaXlet implements Xlet {
    private static final Color[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
    private String m_mode;

    public void initXlet(XletContext context) {
        m_mode = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        scene.setBackground(Color.DARK_GRAY);
        scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        AnimationParameters params = new AnimationParameters();
        if (!m_mode.equals("job")) params.repeatCount = new int[] { 1, 0 };
        SyncFrameAccurateAnimation faa = SyncFrameAccurateAnimation.getInstance(new Dimension(160, 90), 2, params);
        faa.setLocation(m_mode.equals("job") ? 40 : 240, m_mode.equals("job") ? 30 : 130);
        scene.add(faa);
        scene.setVisible(true);
        faa.start();
        int frames = m_mode.equals("job") ? 3 : 4;
        for (int i = 0; i < frames; i++) {
            Graphics2D g = faa.startDrawing(i);
            if (g != null) {
                g.setColor(COLORS[i]);
                g.fillRect(0, 0, 160, 90);
            }
            System.out.println("faa frame " + i + " drawn=" + (g != null) + " shown=" + faa.finishDrawing(i));
        }
        if (!m_mode.equals("job")) rules(faa);
    }

    private void rules(SyncFrameAccurateAnimation faa) {
        rule("frames", 0, false, new int[] { 1 }, 1, 5, faa);
        rule("locked", 2, true, null, 1, 5, faa);
        rule("repeat", 2, false, new int[] { 0, 0 }, 1, 5, faa);
        rule("scale", 2, false, null, 2, 5, faa);
        rule("priority", 2, false, null, 1, 0, faa);
        // one buffer, repeat counts {1, 0}: frame 1 is skipped, which frees the buffer that frame 2 waits for
        AnimationParameters p = new AnimationParameters();
        p.repeatCount = new int[] { 1, 0 };
        SyncFrameAccurateAnimation one = SyncFrameAccurateAnimation.getInstance(new Dimension(10, 10), 1, p);
        one.start();
        long waited = 0;
        for (int i = 0; i < 3; i++) {
            long t = System.currentTimeMillis();
            one.startDrawing(i);
            waited = System.currentTimeMillis() - t;
            one.finishDrawing(i);
        }
        one.destroy();
        System.out.println("faa rule skip waited " + waited + " ms");
        try {
            faa.startDrawing(3);
            System.out.println("faa rule order accepted");
        } catch (IllegalArgumentException e) {
            System.out.println("faa rule order IllegalArgumentException");
        }
        // stopped: at most the 2 buffers take frames, the third finds none free
        try {
            Thread.sleep(500); // the blue frame's repaint first: a stopped animation paints nothing
        } catch (InterruptedException e) {
        }
        faa.stop();
        boolean third = false;
        for (int i = 10; i < 13; i++) {
            third = faa.startDrawing(i) != null;
            faa.finishDrawing(i);
        }
        System.out.println("faa rule stopped " + third);
    }

    private static void rule(String name, int frames, boolean locked, int[] repeat, int scale, int priority,
            SyncFrameAccurateAnimation faa) {
        AnimationParameters p = new AnimationParameters();
        p.lockedToVideo = locked;
        p.repeatCount = repeat;
        p.scaleFactor = scale;
        p.threadPriority = priority;
        String result;
        try {
            result = SyncFrameAccurateAnimation.getInstance(new Dimension(10, 10), frames, p) == null ? "null" : "created";
        } catch (RuntimeException e) {
            result = e.getClass().getSimpleName();
        }
        System.out.println("faa rule " + name + " " + result);
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
