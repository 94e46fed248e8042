package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;

/** Jumps to marks and play items (through the player's command thread); their events come from the engine. */
public class BDJPlaybackControl extends BasicControl implements PlaybackControl {

    public BDJPlaybackControl(PlayListPlayer player, BDJMediaEventManager eventManager) {
        super(player, eventManager);
    }

    public void addPlaybackControlListener(PlaybackListener listener) {
        m_EventManager.addPlaybackControlListener(listener);
    }

    public void removePlaybackControlListener(PlaybackListener listener) {
        m_EventManager.removePlaybackControlListener(listener);
    }

    public boolean skipToMark(int mark) throws IllegalArgumentException {
        check(PlayListPlayer.InvalidPlayItemID, mark);
        return m_Player.skipToTime(PlayListPlayer.InvalidPlayItemID, mark);
    }

    public boolean skipToPlayItem(int item) throws IllegalArgumentException {
        check(item, PlayListPlayer.InvalidPlayMarkID);
        return m_Player.skipToTime(item, PlayListPlayer.InvalidPlayMarkID);
    }

    public boolean skipToNextMark(int type) throws IllegalArgumentException {
        checkType(type);
        int[] mark = helper().getNextMarkId(type);
        return null != mark && skipToMark(mark[0]);
    }

    public boolean skipToPreviousMark(int type) throws IllegalArgumentException {
        checkType(type);
        int[] mark = helper().getPreviousMarkId(type);
        return null != mark && skipToMark(mark[0]);
    }

    private void check(int item, int mark) {
        int playList = playList();
        if (playList < 0 || item < 0 || mark < 0
                || helper().getPlayListInfo(BDJMediaControlHelper.PlayListInfo_PlaybackTime, playList, new long[] { item, mark }) < 0) {
            throw new IllegalArgumentException("no play item " + item + " / mark " + mark + " in playlist " + playList);
        }
    }

    private static void checkType(int type) {
        if (BDJMediaControlHelper.MarkType_EntryMark != type && BDJMediaControlHelper.MarkType_LinkPoint != type) {
            throw new IllegalArgumentException("mark type " + type);
        }
    }
}
