package mediatest;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.*;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.media.*;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.davic.media.ResourceWithdrawnEvent;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HScreen;

/** Plays playlist 1 of the disc as its argument says (play, rules, controls, control-errors); prints what comes back. */
public class PlayerXlet implements Xlet, Runnable, ControllerListener, PlaybackListener, AngleChangeListener,
        MediaTimeEventListener, GainChangeListener {

    private final LinkedBlockingQueue<Object> m_events = new LinkedBlockingQueue<Object>();
    private final StringBuilder m_seen = new StringBuilder();
    private String m_mode;

    public void initXlet(XletContext context) {
        m_mode = ((String[]) context.getXletProperty(XletContext.ARGS))[0];
    }

    public void startXlet() {
        new Thread(this, "PlayerXlet").start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }

    public void controllerUpdate(ControllerEvent e) {
        m_events.add(e);
    }

    public void markReached(PlaybackMarkEvent e) {
        m_events.add(e);
    }

    public void playItemReached(PlaybackPlayItemEvent e) {
        m_events.add(e);
    }

    public void angleChange(AngleChangeEvent e) {
        m_events.add(e);
    }

    public void receiveMediaTimeEvent(MediaTimeEvent e) {
        m_events.add(e);
    }

    public void gainChange(GainChangeEvent e) {
        m_events.add(e);
    }

    static void out(String s) {
        System.out.println("media: " + s);
    }

    /** Waits for an event of that class, printing the events up to it (with the states of transitions). */
    private Object await(Class<?> c) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Object e; (e = m_events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            String name = e.getClass().getSimpleName();
            out("event " + name + (e instanceof TransitionEvent ? " " + ((TransitionEvent) e).getPreviousState() + " "
                    + ((TransitionEvent) e).getCurrentState() : ""));
            if (name.matches("(Realize|Prefetch)CompleteEvent|StartEvent")) m_seen.append(' ').append(name);
            if (c.isInstance(e)) return e;
        }
        throw new IllegalStateException("no " + c.getSimpleName());
    }

    private Player start(String locator) throws Exception {
        Player p = Manager.createPlayer(new MediaLocator(locator));
        p.addControllerListener(this);
        p.realize();
        await(RealizeCompleteEvent.class);
        p.prefetch();
        await(PrefetchCompleteEvent.class);
        p.start();
        await(StartEvent.class);
        out("lifecycle" + m_seen);
        return p;
    }

    public void run() {
        try {
            if (m_mode.equals("play")) play();
            if (m_mode.equals("rules")) rules();
            if (m_mode.equals("controls")) controls();
            if (m_mode.equals("control-errors")) controlErrors();
            out("done");
        } catch (Throwable t) {
            out("failed " + t);
            t.printStackTrace();
        }
    }

    private void play() throws Exception {
        Player p = start("bd://PLAYLIST:00001");
        out("duration " + Math.round(p.getDuration().getSeconds()));
        long t = p.getMediaNanoseconds();
        Thread.sleep(400);
        out("advanced " + (p.getMediaNanoseconds() - t) / 100000000);
        HScreen.getDefaultHScreen().getDefaultHVideoDevice().reserveDevice(new ResourceClient() {
            public boolean requestRelease(ResourceProxy proxy, Object data) {
                return true;
            }

            public void release(ResourceProxy proxy) {
            }

            public void notifyRelease(ResourceProxy proxy) {
            }
        });
        await(ResourceWithdrawnEvent.class);
        out("video device taken");
        out("rate set " + p.setRate(2.0f) + " now " + p.getRate());
        await(RateChangeEvent.class);
        p.setRate(1.0f);
        p.setMediaTime(new Time(30.0));
        await(MediaTimeSetEvent.class);
        out("time " + (int) p.getMediaTime().getSeconds());
        p.stop();
        await(StopByRequestEvent.class);
        out("stopped " + p.getState());
        p.deallocate();
        await(DeallocateEvent.class);
        out("deallocated " + p.getState());
        p.start();
        await(StartEvent.class);
        out("wait end");
        out("end at " + (int) ((EndOfMediaEvent) await(EndOfMediaEvent.class)).getMediaTime().getSeconds());
        p.close();
        await(ControllerClosedEvent.class);
        wrong("missing playlist", () -> Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00007")));
    }

    interface Call {
        void run() throws Exception;
    }

    /** Prints what a call throws. */
    private static void wrong(String what, Call call) {
        try {
            call.run();
            out(what + " returns");
        } catch (Throwable t) {
            out(what + " " + t.getClass().getSimpleName());
        }
    }

    private void rules() throws Exception {
        final Player p = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        p.addControllerListener(this);
        wrong("unrealized setMediaTime", () -> p.setMediaTime(new Time(1.0)));
        p.realize();
        await(RealizeCompleteEvent.class);
        wrong("realized syncStart", () -> p.syncStart(new Time(0)));
        p.prefetch();
        await(PrefetchCompleteEvent.class);
        wrong("prefetched setTimeBase", () -> p.setTimeBase(null));
        p.start();
        await(StartEvent.class);
        wrong("started deallocate", p::deallocate);
        final long at = p.getMediaNanoseconds() + 500000000L;
        p.setStopTime(new Time(at));
        await(StopTimeChangeEvent.class);
        wrong("started setStopTime again", () -> p.setStopTime(new Time(at + 1)));
        StopAtTimeEvent stop = (StopAtTimeEvent) await(StopAtTimeEvent.class);
        out("stop time " + (stop.getMediaTime().getNanoseconds() >= at) + " " + p.getState());
        p.start();
        await(StartEvent.class);
        Player q = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00002"));
        q.addControllerListener(this);
        q.prefetch();
        await(ResourceUnavailableEvent.class);
        q.close();
        p.close();
        await(ControllerClosedEvent.class);
        p.start();
        out("closed start " + p.getState());
        wrong("inaccessible playlist", () -> Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00003")));
        Player r = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        r.addControllerListener(this);
        r.realize();
        await(RealizeCompleteEvent.class);
        ControllerListener[] slave = new ControllerListener[1];
        Controller c = slave(slave);
        r.addController(c);
        out("controller added " + r.getState());
        slave[0].controllerUpdate(new EndOfMediaEvent(c, 600, 500, 500, new Time(60.0)));
        r.start();
        await(StartEvent.class);
        out("started with controller " + r.getState());
        r.close();
    }

    /** A controller of 60 s that stays Realized and answers prefetch and syncStart with their events. */
    private static Controller slave(final ControllerListener[] listener) {
        return (Controller) Proxy.newProxyInstance(PlayerXlet.class.getClassLoader(), new Class<?>[] { Controller.class },
                (proxy, m, a) -> {
                    String n = m.getName();
                    Controller c = (Controller) proxy;
                    if (n.equals("addControllerListener")) listener[0] = (ControllerListener) a[0];
                    if (n.equals("prefetch")) listener[0].controllerUpdate(new PrefetchCompleteEvent(c, 300, 500, 500));
                    if (n.equals("syncStart")) listener[0].controllerUpdate(new StartEvent(c, 500, 600, 600, (Time) a[0], (Time) a[0]));
                    if (n.equals("equals")) return proxy == a[0];
                    if (n.equals("hashCode")) return System.identityHashCode(proxy);
                    if (n.equals("getState")) return Controller.Realized;
                    if (n.equals("getDuration")) return new Time(60.0);
                    if (n.equals("getStartLatency") || n.equals("getMediaTime")) return new Time(0);
                    return n.equals("setRate") ? a[0] : null;
                });
    }

    private void controls() throws Exception {
        Player p = start("bd://PLAYLIST:00001");
        ((PlaybackControl) p.getControl("org.bluray.media.PlaybackControl")).addPlaybackControlListener(this);
        out("wait mark");
        for (int mark = -1; mark != 1;) {
            out("mark " + (mark = ((PlaybackMarkEvent) await(PlaybackMarkEvent.class)).getMark()));
        }
        PrimaryAudioControl audio = (PrimaryAudioControl) p.getControl("org.bluray.media.PrimaryAudioControl");
        audio.selectStreamNumber(2);
        out("audio " + audio.getCurrentStreamNumber() + " " + audio.getCurrentLanguage());
        AngleControl angle = (AngleControl) p.getControl("org.bluray.media.AngleControl");
        angle.addAngleChangeListener(this);
        angle.selectAngle(2);
        out("angle " + ((AngleChangeEvent) await(AngleChangeEvent.class)).getAngle() + " " + angle.getCurrentAngle());
        GainControl gain = p.getGainControl();
        gain.addGainChangeListener(this);
        gain.setLevel(0.5f);
        out("gain " + gain.getLevel() + " event " + ((GainChangeEvent) await(GainChangeEvent.class)).getLevel());
        MediaTimeEventControl mt = (MediaTimeEventControl) p.getControl("org.davic.media.MediaTimeEventControl");
        long at = p.getMediaNanoseconds() + 500000000L;
        mt.notifyWhen(this, at, 7);
        MediaTimeEvent e = (MediaTimeEvent) await(MediaTimeEvent.class);
        out("media time event " + e.getEventId() + " " + (e.getEventTime() == at) + " " + (p.getMediaNanoseconds() >= at));
        p.close();
    }

    private void controlErrors() throws Exception {
        final Player p = start("bd://PLAYLIST:00001");
        final PlaybackControl playback = (PlaybackControl) p.getControl("org.bluray.media.PlaybackControl");
        playback.addPlaybackControlListener(this);
        playback.skipToMark(1);
        for (int mark = -1; mark != 1;) mark = ((PlaybackMarkEvent) await(PlaybackMarkEvent.class)).getMark();
        out("skipped to " + (int) p.getMediaTime().getSeconds());
        wrong("skip to missing mark", () -> playback.skipToMark(3));
        final PrimaryAudioControl audio = (PrimaryAudioControl) p.getControl("org.bluray.media.PrimaryAudioControl");
        wrong("missing audio stream", () -> audio.selectStreamNumber(3));
        wrong("missing audio language", () -> audio.selectLanguage("deu"));
        audio.selectLanguage("fra");
        out("audio " + audio.getCurrentStreamNumber());
        wrong("missing angle", () -> ((AngleControl) p.getControl("org.bluray.media.AngleControl")).selectAngle(3));
        out("gain clipped " + p.getGainControl().setLevel(1.5f));
        p.close();
    }
}
