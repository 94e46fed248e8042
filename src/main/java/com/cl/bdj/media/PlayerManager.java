package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;

/**
 * The platform's players: the decoder resources they hold (the playlist decoder, the interactive audio
 * inputs of the mixer), the codec-change and rate-change handshakes with the playback engine, and the
 * entry by which the engine's events reach the players.
 */
public final class PlayerManager {

    /** Resources per player type (BDJMediaControlHelper.TYPE_AUDIO, TYPE_PLAYLIST). */
    private static final int[] RESOURCES = { 32, 1 };
    private static final PlayerManager s_instance = new PlayerManager();

    private final ArrayList<BasicPlayer> m_players = new ArrayList<BasicPlayer>();
    private final BasicPlayer[][] m_holders = new BasicPlayer[RESOURCES.length][];
    private volatile boolean m_changingCodec;
    private volatile boolean m_rateChanging;

    public static PlayerManager getInstance() {
        return s_instance;
    }

    private PlayerManager() {
        for (int type = 0; type < RESOURCES.length; type++) {
            m_holders[type] = new BasicPlayer[RESOURCES[type]];
        }
    }

    /** Called while the player is constructed: only remembers it. */
    public synchronized void registerPlayer(BasicPlayer player) {
        m_players.add(player);
    }

    public synchronized void unregisterPlayer(BasicPlayer player) {
        m_players.remove(player);
        releaseResource(player);
    }

    /**
     * Grants the player a decoder resource of its type and returns its id (for sounds: the audio index),
     * or -1 while the resource is held by a living player. A resource held by a player whose Xlet is gone
     * is taken back (a closed player has given its resource back).
     */
    public synchronized int getResource(BasicPlayer player) {
        BasicPlayer[] slots = m_holders[typeOf(player)];
        int free = -1;
        for (int id = slots.length - 1; id >= 0; id--) {
            if (slots[id] == player) {
                return id;
            }
            if (slots[id] == null || isGone(slots[id])) {
                free = id;
            }
        }
        if (free >= 0) {
            if (slots[free] != null) {
                BDJTrace.info("resource " + free + " taken back from " + slots[free]);
                slots[free].m_ResourceID = BasicPlayer.INVALID_RESOURCE;
            }
            slots[free] = player;
        }
        return free;
    }

    public synchronized void releaseResource(BasicPlayer player) {
        BasicPlayer[] slots = m_holders[typeOf(player)];
        for (int id = 0; id < slots.length; id++) {
            if (slots[id] == player) {
                slots[id] = null;
            }
        }
    }

    /** The players holding a resource of that type. */
    public synchronized BasicPlayer[] getActivePlayer(int type) {
        ArrayList<BasicPlayer> active = new ArrayList<BasicPlayer>();
        if (type >= 0 && type < m_holders.length) {
            for (BasicPlayer player : m_holders[type]) {
                if (player != null && !isGone(player)) {
                    active.add(player);
                }
            }
        }
        return active.toArray(new BasicPlayer[active.size()]);
    }

    public boolean isChangingCodec() {
        return m_changingCodec;
    }

    /** Before the engine is asked to set the decoders up; cleared by its message 40. */
    public void notifyPrepareCodecChange() {
        m_changingCodec = true;
    }

    /** The decoders are set up (or the change failed): the players' waiting commands go on. */
    public void notifyCodecChanged() {
        m_changingCodec = false;
        for (BasicPlayer player : players()) {
            player.notifyCodecChanged();
        }
    }

    public boolean isRateChanging() {
        return m_rateChanging;
    }

    /** Before the engine is asked for a still (rate 0) or its end; cleared by its message 41. */
    public void prepareRateChange() {
        m_rateChanging = true;
    }

    /**
     * An event of the playback engine for the players of a type: message 40 (codec changed) and 41 (rate
     * change completed) end the handshakes; the events go to the players holding the type's resource (for
     * sounds: the player whose audio index is param2).
     */
    public void receiveEvent(int playerType, int msgId, long param1, long param2) {
        if (40 == msgId) {
            notifyCodecChanged();
        } else if (41 == msgId) {
            m_rateChanging = false;
            for (BasicPlayer player : players()) {
                if (player instanceof PlayListPlayer) {
                    ((PlayListPlayer) player).notifyRateChangeCompleted();
                }
            }
        }
        BasicPlayer[] targets = getActivePlayer(playerType);
        for (BasicPlayer player : targets) {
            if (BDJMediaControlHelper.TYPE_AUDIO == playerType && player.m_ResourceID != param2) {
                continue;
            }
            try {
                player.receiveEvent(msgId, param1, param2);
            } catch (RuntimeException e) {
                BDJTrace.error("event " + msgId + " to " + player + ": " + e);
                BDJTrace.printStack(e.getStackTrace());
            }
        }
    }

    private synchronized BasicPlayer[] players() {
        return m_players.toArray(new BasicPlayer[m_players.size()]);
    }

    private static boolean isGone(BasicPlayer player) {
        MainXletContext owner = player.getOwnerContext();
        return owner != null && owner.isDisposed();
    }

    private static int typeOf(BasicPlayer player) {
        return player instanceof PlayListPlayer ? BDJMediaControlHelper.TYPE_PLAYLIST : BDJMediaControlHelper.TYPE_AUDIO;
    }
}
