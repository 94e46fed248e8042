package scenetest;

import java.awt.Dimension;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.blurayx.s3d.ui.S3DProperty;
import org.davic.media.MediaPresentedEvent;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

/**
 * Prints the screen's configurations ("config <step> g=WxH v=WxH b=WxH root=WxH") while it
 * changes them. args[0] "job": sets a 1920x1080 graphics configuration, then plays playlist 2.
 * "rules": tries what the configuration rules refuse or combine ("rule <name> <result>").
 * "3d": sets a 3D configuration, then plays the 3D playlist 3.
 * The devices' configuration changes are printed as told ("event <args[0]> g|v|b WxH").
 */
public class ConfigXlet implements Xlet, ResourceClient, ControllerListener, HScreenConfigurationListener {
    private String m_mode;
    private HScene m_scene;
    private final Object m_started = new Object();
    private boolean m_playing;
    private int m_told;

    public void initXlet(XletContext context) {
        m_mode = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        m_scene = HSceneFactory.getInstance().getDefaultHScene();
        for (HScreenDevice d : devices()) {
            d.addScreenConfigurationListener(this);
        }
        print("initial");
        new Thread("ConfigXlet") {
            public void run() {
                try {
                    if (m_mode.equals("job")) job();
                    else if (m_mode.equals("3d")) threeD();
                    else rules();
                } catch (Throwable t) {
                    System.out.println("config failed " + t);
                    t.printStackTrace();
                }
            }
        }.start();
    }

    private void job() throws Exception {
        HGraphicsDevice g = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        g.reserveDevice(this);
        boolean set = g.setGraphicsConfiguration(best(1920, 1080, S3DProperty.TWOD_OUTPUT));
        print("set " + set);
        waitFor(3);
        play(2);
        print("playlist");
    }

    private void rules() throws Exception {
        HGraphicsDevice g = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        rule("unreserved", best(1280, 720, S3DProperty.TWOD_OUTPUT));
        g.reserveDevice(this);
        System.out.println("rule nonesuch " + best(100, 100, null));
        rule("qhd", best(960, 540, S3DProperty.TWOD_OUTPUT));
        waitFor(1); // the listener reads the configuration when told: before the playlist changes it
        rule("3d", best(1920, 1080, S3DProperty.ONE_PLANE));
        play(1);
        print("playlist");
        rule("playing", best(1280, 720, S3DProperty.TWOD_OUTPUT));
    }

    /** On a display that can show 3D: a 3D graphics configuration, then a 3D playlist of another size. */
    private void threeD() throws Exception {
        HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().reserveDevice(this);
        rule("3d", best(1920, 1080, S3DProperty.ONE_PLANE));
        play(3);
        print("playlist");
    }

    private void rule(String name, HGraphicsConfiguration c) {
        String result;
        try {
            result = String.valueOf(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().setGraphicsConfiguration(c));
        } catch (Exception e) {
            result = e.getClass().getSimpleName();
        }
        System.out.println("rule " + name + " " + result + " " + configs());
    }

    private static HGraphicsConfiguration best(int w, int h, S3DProperty s3d) {
        HGraphicsConfigTemplate t = new HGraphicsConfigTemplate();
        t.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(w, h), HScreenConfigTemplate.REQUIRED);
        if (s3d != null) t.setPreference(17, s3d, HScreenConfigTemplate.REQUIRED);
        return HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getBestConfiguration(t);
    }

    private void play(int playlist) throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://0.PLAYLIST:0000" + playlist));
        p.addControllerListener(this);
        p.start();
        waitFor(-1);
    }

    /** Waits up to 5 s until the playlist is presented (events < 0) or so many events were told. */
    private void waitFor(int events) throws InterruptedException {
        synchronized (m_started) {
            for (long end = System.currentTimeMillis() + 5000; (events < 0 ? !m_playing : m_told < events)
                    && System.currentTimeMillis() < end;) {
                m_started.wait(100);
            }
        }
    }

    public void controllerUpdate(ControllerEvent e) {
        if (e instanceof MediaPresentedEvent) {
            synchronized (m_started) {
                m_playing = true;
                m_started.notifyAll();
            }
        }
    }

    /** Prints the configurations once the root scene has followed the graphics plane (AWT resizes it late). */
    private void print(String step) {
        Dimension g = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
        for (int i = 0; i < 20 && !m_scene.getParent().getSize().equals(g); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        System.out.println("config " + step + " " + configs());
    }

    private String configs() {
        HScreen s = HScreen.getDefaultHScreen();
        return "g=" + size(s.getDefaultHGraphicsDevice().getCurrentConfiguration()) + " v="
                + size(s.getDefaultHVideoDevice().getCurrentConfiguration()) + " b="
                + size(s.getDefaultHBackgroundDevice().getCurrentConfiguration()) + " root="
                + m_scene.getParent().getWidth() + "x" + m_scene.getParent().getHeight();
    }

    private static String size(HScreenConfiguration c) {
        Dimension d = c.getPixelResolution();
        Object s3d = c instanceof HGraphicsConfiguration ? ((HGraphicsConfiguration) c).getConfigTemplate().getPreferenceObject(17)
                : c instanceof HVideoConfiguration ? ((HVideoConfiguration) c).getConfigTemplate().getPreferenceObject(17)
                : ((HBackgroundConfiguration) c).getConfigTemplate().getPreferenceObject(17);
        return d.width + "x" + d.height + (s3d == S3DProperty.TWOD_OUTPUT ? "" : "/" + s3d);
    }

    public boolean requestRelease(ResourceProxy proxy, Object data) {
        return false;
    }

    public void release(ResourceProxy proxy) {
    }

    public void notifyRelease(ResourceProxy proxy) {
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        for (HScreenDevice d : devices()) {
            d.removeScreenConfigurationListener(this);
        }
    }

    private static HScreenDevice[] devices() {
        HScreen s = HScreen.getDefaultHScreen();
        return new HScreenDevice[] { s.getDefaultHGraphicsDevice(), s.getDefaultHVideoDevice(), s.getDefaultHBackgroundDevice() };
    }

    public void report(HScreenConfigurationEvent e) {
        Object d = e.getSource();
        HScreenConfiguration c = d instanceof HGraphicsDevice ? ((HGraphicsDevice) d).getCurrentConfiguration()
                : d instanceof HVideoDevice ? ((HVideoDevice) d).getCurrentConfiguration()
                : ((HBackgroundDevice) d).getCurrentConfiguration();
        String name = d instanceof HGraphicsDevice ? "g" : d instanceof HVideoDevice ? "v" : "b";
        System.out.println("event " + m_mode + " " + name + " " + size(c));
        synchronized (m_started) {
            m_told++;
            m_started.notifyAll();
        }
    }
}
