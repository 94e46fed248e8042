package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.util.BDJListenerContainer;

import java.util.EventListener;

import javax.tv.service.Service;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

/**
 * The one service context of the platform: it presents the titles. A selection asks the player
 * (BDJTitleInfoHelper.sentSelectTitle); the player's navigation then starts the title through
 * the app manager, which tells this context (notifyTitleStarted).
 */
public final class TitleContextImp implements TitleContext {

    private static final TitleContextImp s_instance = new TitleContextImp();

    private final BDJListenerContainer m_listeners = new BDJListenerContainer() {
        public void iterate(EventListener listener, Object event) {
            ((ServiceContextListener) listener).receiveServiceContextEvent((ServiceContextEvent) event);
        }
    };

    private TitleContextImp() {
    }

    public static TitleContextImp getInstance() {
        return s_instance;
    }

    /** The title number a service's locator names, or -1. */
    private static int titleNumber(Service service) {
        if (service instanceof TitleImp) {
            return ((TitleImp) service).getTitleNumber();
        }
        try {
            return new BDLocator(service.getLocator().toExternalForm()).getTitleNumber();
        } catch (org.davic.net.InvalidLocatorException e) {
            return -1;
        }
    }

    public void start(Title title, boolean restart) throws SecurityException {
        if (title == null) {
            throw new NullPointerException();
        }
        BDJSecurityManager.getInstance().checkPermission(
                new SelectPermission(title.getLocator().toExternalForm(), "own"));
        int number = titleNumber(title);
        if (number < 0 || !BDJTitleInfoHelper.isTitleExist(number)) {
            m_listeners.process(new SelectionFailedEvent(this, SelectionFailedEvent.CONTENT_NOT_FOUND));
            return;
        }
        if (!restart && number == BDJTitleInfoHelper.getCurrentTitleNumberFromC()) {
            return; // already presented
        }
        if (BDJTitleInfoHelper.sentSelectTitle(number, restart) < 0) {
            m_listeners.process(new SelectionFailedEvent(this, SelectionFailedEvent.OTHER));
        }
    }

    public void select(Service service) throws SecurityException {
        if (service == null) {
            throw new NullPointerException();
        }
        if (service instanceof Title) {
            start((Title) service, false);
        } else if (titleNumber(service) >= 0) {
            start(new TitleImp(titleNumber(service)), false);
        } else {
            m_listeners.process(new SelectionFailedEvent(this, SelectionFailedEvent.CONTENT_NOT_FOUND));
        }
    }

    /** The players presenting the title's playlists. */
    public ServiceContentHandler[] getServiceContentHandlers() throws SecurityException {
        BDJSecurityManager.getInstance().checkPermission(
                new ServiceContextPermission("getServiceContentHandlers", "own"));
        BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(BDJMediaControlHelper.TYPE_PLAYLIST);
        ServiceContentHandler[] handlers = new ServiceContentHandler[players == null ? 0 : players.length];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = players[i];
        }
        return handlers;
    }

    /** The title presented, or null before the first one. */
    public Service getService() {
        int number = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
        return number < 0 ? null : new TitleImp(number);
    }

    public void addListener(ServiceContextListener listener) {
        m_listeners.put(listener);
    }

    public void removeListener(ServiceContextListener listener) {
        m_listeners.remove(listener);
    }

    /** Called by the app manager when a title's presentation has started. */
    public void notifyTitleStarted(int title) {
        m_listeners.process(new NormalContentEvent(this));
    }
}
