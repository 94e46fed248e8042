package soundtest;

import java.net.URL;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HSound;

/** Plays, loops and stops a sound file of its JAR with HSound, then sound bytes; or (errors) tries wrong sounds. */
public class SoundXlet implements Xlet, Runnable {

    private String m_mode;

    public void initXlet(XletContext context) {
        m_mode = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        new Thread(this, "SoundXlet").start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }

    static void out(String s) {
        System.out.println("sound: " + s);
    }

    public void run() {
        try {
            if (m_mode.equals("errors")) {
                errors();
                return;
            }
            URL url = getClass().getResource("/beep.wav");
            HSound sound = new HSound();
            sound.load(url);
            out("loaded " + url.getProtocol());
            sound.play();
            Thread.sleep(600);
            out("loop");
            sound.loop();
            Thread.sleep(1500);
            sound.stop();
            out("stopped");
            Thread.sleep(600);
            out("set");
            sound.set(new byte[48000]);
            sound.play();
            Thread.sleep(300);
            sound.dispose();
            out("done");
        } catch (Throwable t) {
            out("failed " + t);
            t.printStackTrace();
        }
    }

    private void errors() {
        HSound sound = new HSound();
        String[] what = { "set null", "load file outside", "load missing url" };
        for (int i = 0; i < what.length; i++) {
            try {
                if (i == 0) sound.set(null);
                if (i == 1) sound.load(new URL("file:///etc/hostname"));
                if (i == 2) sound.load(new URL(getClass().getResource("/beep.wav"), "missing.wav"));
                out(what[i] + " returns");
            } catch (Throwable t) {
                out(what[i] + " " + t.getClass().getSimpleName() + " " + t.getCause());
            }
        }
        sound.play();
        out("done");
    }
}
