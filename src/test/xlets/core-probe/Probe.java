package core;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;

/**
 * Test Xlet of the core tests; its args say what it does: start=<hex app id> starts that app
 * of its organisation through its AppProxy, quit ends itself with notifyDestroyed, nap pauses
 * itself and asks to be resumed (once), refuse
 * refuses a conditional destroy, block watches itself and holds its event queue 8 s.
 */
public class Probe implements Xlet, AppStateChangeEventListener {

    private XletContext m_context;
    private String m_id;
    private String m_args = "";
    private int m_org;
    private boolean m_napped;

    public void initXlet(XletContext context) {
        m_context = context;
        m_id = (String) context.getXletProperty("dvb.app.id");
        m_org = (int) Long.parseLong((String) context.getXletProperty("dvb.org.id"), 16);
        String[] args = (String[]) context.getXletProperty(XletContext.ARGS);
        if (args != null) {
            m_args = String.join("|", args);
        }
        say("initXlet org=" + context.getXletProperty("dvb.org.id") + " args=" + m_args);
        if (m_args.contains("block")) {
            proxy(m_id).addAppStateChangeEventListener(this);
        }
    }

    public void startXlet() {
        say("startXlet");
        for (String arg : m_args.split("\\|")) {
            if (arg.startsWith("start=")) {
                String id = arg.substring(6);
                AppProxy other = proxy(id);
                other.addAppStateChangeEventListener(this);
                say("app " + id + " state " + other.getState() + " before start");
                try {
                    other.start();
                } catch (SecurityException e) {
                    say("start " + id + " refused");
                }
            } else if (arg.equals("quit")) {
                m_context.notifyDestroyed();
            } else if (arg.equals("nap") && !m_napped) {
                m_napped = true;
                m_context.notifyPaused();
                m_context.resumeRequest();
            }
        }
    }

    public void pauseXlet() {
        say("pauseXlet");
    }

    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
        say("destroyXlet " + unconditional);
        if (!unconditional && m_args.contains("refuse")) {
            throw new XletStateChangeException("refused");
        }
    }

    public void stateChange(AppStateChangeEvent e) {
        say("app " + Integer.toHexString(e.getAppID().getAID()) + " " + e.getFromState() + "->" + e.getToState()
                + (e.hasFailed() ? " failed" : ""));
        if (m_args.contains("block")) {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private AppProxy proxy(String hexId) {
        return AppsDatabase.getAppsDatabase().getAppProxy(new AppID(m_org, Integer.parseInt(hexId, 16)));
    }

    private void say(String text) {
        System.out.println("probe " + m_id + ": " + text);
    }
}
