package si;

import java.util.ArrayList;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.ServiceType;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceDetails;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;

/**
 * Titles as JavaTV services. Its first argument says what it does: "select=<n>" walks the SI of
 * the disc and selects title n; "shown" reports the title presented; "ask" answers each further
 * argument (a bd:// locator) through SIManager.retrieveSIElement, then checks a cancel and a
 * selection of title 2. It prints "SI: ..." lines.
 */
public class SIXlet implements Xlet {

    private XletContext m_context;
    private String[] m_args;

    /** Gathers the answers of one request. */
    static final class Answer implements SIRequestor {
        final List<String> m_answers = new ArrayList<String>();
        SIRetrievable[] m_result;

        public synchronized void notifySuccess(SIRetrievable[] result) {
            m_result = result;
            StringBuilder b = new StringBuilder("OK");
            for (int i = 0; i < result.length; i++) b.append(i == 0 ? " " : ", ").append(describe(result[i]));
            m_answers.add(b.toString());
            notifyAll();
        }

        public synchronized void notifyFailure(SIRequestFailureType reason) {
            m_answers.add("FAIL " + reason);
            notifyAll();
        }

        /** Waits for the first answer and 300 ms more for any other. */
        synchronized String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (m_answers.isEmpty() && System.currentTimeMillis() < end) wait(end - System.currentTimeMillis());
            wait(300);
            return m_answers.size() == 1 ? m_answers.get(0) : m_answers.toString();
        }
    }

    static String describe(SIRetrievable r) {
        if (r instanceof PlayList) {
            PlayList p = (PlayList) r;
            return "PlayList " + p.getFileName() + " items=" + p.getPlayItems().length;
        }
        if (r instanceof PlayItem) {
            return "PlayItem " + ((PlayItem) r).getLocator().toExternalForm();
        }
        if (r instanceof ServiceDetails) {
            ServiceDetails d = (ServiceDetails) r;
            return "Details " + d.getLongName() + " " + d.getServiceType();
        }
        if (r instanceof ServiceComponent) {
            ServiceComponent c = (ServiceComponent) r;
            return c.getName() + " " + c.getStreamType() + " " + c.getAssociatedLanguage();
        }
        return r.getClass().getName();
    }

    public void initXlet(XletContext context) {
        m_context = context;
        m_args = (String[]) context.getXletProperty(XletContext.ARGS);
    }

    public void startXlet() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (m_args[0].startsWith("select=")) {
                        walk(Integer.parseInt(m_args[0].substring(7)));
                    } else if (m_args[0].equals("shown")) {
                        Locator l = context().getService().getLocator();
                        System.out.println("SI: presenting " + l.toExternalForm());
                    } else {
                        ask();
                    }
                } catch (Throwable e) {
                    System.out.println("SI: error " + e);
                    e.printStackTrace();
                }
            }
        }, "SIXlet").start();
    }

    private ServiceContext context() throws Exception {
        return ServiceContextFactory.getInstance().getServiceContext(m_context);
    }

    private void walk(int other) throws Exception {
        SIManager si = SIManager.createInstance();
        ServiceList list = si.filterServices(null).sortByNumber();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.getService(i).getName());
        System.out.println("SI: services " + b);

        Service title = si.getService(new BDLocator("bd://" + other));
        System.out.println("SI: service " + title.getLocator().toExternalForm() + " " + title.getName());
        Answer details = new Answer();
        title.retrieveDetails(details);
        System.out.println("SI: details " + details.await());

        Answer components = new Answer();
        ((ServiceDetails) details.m_result[0]).retrieveComponents(components);
        System.out.println("SI: components " + components.await());

        final BDLocator nine = new BDLocator("bd://9");
        Answer missing = new Answer();
        si.retrieveServiceDetails(nine, missing);
        System.out.println("SI: bd://9 " + missing.await());
        try {
            System.out.println("SI: getService bd://9 " + si.getService(nine).getName());
        } catch (InvalidLocatorException e) {
            System.out.println("SI: getService bd://9 InvalidLocatorException");
        }

        context().addListener(new ServiceContextListener() {
            public void receiveServiceContextEvent(ServiceContextEvent e) {
                String reason = e instanceof SelectionFailedEvent ? " " + ((SelectionFailedEvent) e).getReason() : "";
                System.out.println("SI: event " + e.getClass().getName() + reason + " "
                        + e.getServiceContext().getService().getLocator().toExternalForm());
            }
        });
        context().select(new Service() {
            public SIRequest retrieveDetails(SIRequestor requestor) {
                return null;
            }

            public String getName() {
                return "none";
            }

            public boolean hasMultipleInstances() {
                return false;
            }

            public ServiceType getServiceType() {
                return ServiceType.UNKNOWN;
            }

            public Locator getLocator() {
                return nine;
            }
        });
        Thread.sleep(500);
        System.out.println("SI: selecting " + other);
        context().select(title);
    }

    private void ask() throws Exception {
        SIManager si = SIManager.createInstance();
        for (int i = 1; i < m_args.length; i++) {
            Answer a = new Answer();
            si.retrieveSIElement(new BDLocator(m_args[i]), a);
            System.out.println("SI: " + m_args[i] + " " + a.await());
        }
        // the last of a few requests is cancelled while still queued: told CANCELED, once
        Answer last;
        SIRequest request;
        boolean cancelled = false;
        for (int tries = 0; !cancelled && tries < 20; tries++) {
            for (int i = 0; i < 4; i++) si.retrieveSIElement(new BDLocator(m_args[1]), new Answer());
            request = si.retrieveSIElement(new BDLocator(m_args[1]), last = new Answer());
            cancelled = request.cancel();
            if (cancelled) System.out.println("SI: cancel " + last.await() + " again=" + request.cancel());
        }
        ServiceContext context = context();
        System.out.println("SI: context " + context.getService().getLocator().toExternalForm());
        try {
            context.select(si.getService(new BDLocator("bd://2")));
            System.out.println("SI: select allowed");
        } catch (SecurityException e) {
            System.out.println("SI: select SecurityException");
        }
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        System.out.println("SI: destroyed");
    }
}
