package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.media.PlayListPlayer;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectListener;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.dvb.media.DVBMediaSelectControl;

/**
 * Selects streams by locators of the current playlist (bd://...PLAYLIST:n.A1:x&P:y ...). The engine's
 * stream events make the player post MediaSelectSucceededEvents; a refused selection posts a
 * MediaSelectFailedEvent.
 */
public class BDJDVBMediaSelectControl extends BasicControl implements DVBMediaSelectControl {

    /** Stream types by component: V1, A1, V2, A2, P (index = BDJMediaControlHelper.StreamType_*). */
    private static final int FIRST_TYPE = BDJMediaControlHelper.StreamType_PrimaryVideo;
    private static final int LAST_TYPE = BDJMediaControlHelper.StreamType_PGTextStream;

    public BDJDVBMediaSelectControl(BDJMediaEventManager eventManager, PlayListPlayer player) {
        super(player, eventManager);
    }

    public void select(Locator component)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {
        select(new Locator[] { component });
    }

    public void select(Locator[] components)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {
        if (null == components || 0 == components.length) {
            throw new IllegalArgumentException("no component");
        }
        int[][] streams = new int[components.length][];
        for (int i = 0; i < components.length; i++) {
            streams[i] = streams(components[i]);
        }
        boolean selected = true;
        for (int[] numbers : streams) {
            for (int type = FIRST_TYPE + 1; type <= LAST_TYPE; type++) {
                if (numbers[type] > 0) {
                    selected &= MediaErrorHandler.isSucceeded(helper().selectStream(type, numbers[type]));
                }
            }
        }
        if (!selected) {
            m_EventManager.postMediaSelectFailedEvent(components);
        }
    }

    public void add(Locator component)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {
        select(component);
    }

    /** Only the subtitles and the PiP video can be taken away (hidden). */
    public void remove(Locator component) throws InvalidLocatorException, InvalidServiceComponentException {
        int[] numbers = streams(component);
        if (numbers[LAST_TYPE] > 0 && isCurrent(numbers, LAST_TYPE)) {
            helper().setPGtextSTStreamState(false);
        } else if (numbers[BDJMediaControlHelper.StreamType_SecondaryVideo] > 0
                && isCurrent(numbers, BDJMediaControlHelper.StreamType_SecondaryVideo)) {
            helper().setPiPDisplay(false);
        } else {
            throw new InvalidServiceComponentException(component);
        }
    }

    public void replace(Locator fromComponent, Locator toComponent)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {
        int[] from = streams(fromComponent);
        for (int type = FIRST_TYPE; type <= LAST_TYPE; type++) {
            if (from[type] > 0 && !isCurrent(from, type)) {
                throw new InvalidServiceComponentException(fromComponent);
            }
        }
        select(toComponent);
    }

    public void addMediaSelectListener(MediaSelectListener listener) {
        m_EventManager.addMediaSelectListener(listener);
    }

    public void removeMediaSelectListener(MediaSelectListener listener) {
        m_EventManager.removeMediaSelectListener(listener);
    }

    public Locator[] getCurrentSelection() {
        BDLocator locator = m_Player.getCurrentLocator();
        return null == locator ? new Locator[0] : new Locator[] { locator };
    }

    /** Another playlist is given to the player; streams of the current one are selected. */
    public void selectServiceMediaComponents(Locator locator)
            throws InvalidLocatorException, InvalidServiceComponentException, InsufficientResourcesException {
        BDLocator bd = parse(locator);
        if (!bd.isPlayListItem()) {
            throw new InvalidServiceComponentException(locator);
        }
        if (bd.getPlayListId() == playList()) {
            select(locator);
            return;
        }
        try {
            ((BDJPlayListChangControl) m_Player.getControl("org.bluray.media.PlayListChangeControl")).selectPlayList(bd);
        } catch (InvalidPlayListException e) {
            throw new InvalidServiceComponentException(locator);
        }
    }

    /** The stream numbers a locator of the current playlist names, by stream type (-1: not named). */
    private int[] streams(Locator component) throws InvalidLocatorException, InvalidServiceComponentException {
        BDLocator bd = parse(component);
        int playList = playList();
        if (bd.getPlayListId() != playList) {
            throw new InvalidServiceComponentException(component);
        }
        int[] numbers = { 0, bd.getPrimaryVideoStreamNumber(), bd.getPrimaryAudioStreamNumber(),
                bd.getSecondaryVideoStreamNumber(), bd.getSecondaryAudioStreamNumber(), bd.getPGTextStreamNumber() };
        for (int type = FIRST_TYPE; type <= LAST_TYPE; type++) {
            if (numbers[type] > helper().getNumberOfStreams(type, playList, playItem()) || 0 == numbers[type]) {
                throw new InvalidServiceComponentException(component);
            }
        }
        return numbers;
    }

    private static boolean isCurrent(int[] numbers, int type) {
        return helper().getCurrentStreamNumber(type) == numbers[type];
    }

    private static BDLocator parse(Locator locator) throws InvalidLocatorException {
        try {
            return new BDLocator(null == locator ? null : locator.toExternalForm());
        } catch (org.davic.net.InvalidLocatorException e) {
            throw new InvalidLocatorException(locator);
        }
    }
}
