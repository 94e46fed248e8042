/*
 * Host stand-in: the player's playback engine behind com.cl.bdj.helper.BDJMediaControlHelper. It plays the
 * playlists of host.Disc (items, marks, streams) on a virtual clock: the media time advances with the clock
 * and the rate, and the engine's events (end of playlist, mark and play item reached, media-time
 * notifications, stop time reached, codec and rate-0 completion, stream selections ...) reach the platform
 * through PlayerManager.receiveEvent() on a thread of the engine's own. Interactive audio (HSound) plays the
 * same way, with the durations of the sound data; the audio output is a line on standard output for each
 * sound played, ended or stopped ("host: sound <audio index> plays|ends|stops ..."). Times are nanoseconds;
 * the navigation system clock is System.nanoTime(). Play items and marks are numbered from 0 in disc.txt
 * order, streams from 1. The player status registers of the presentation (PSR 1-3, 5-8, 14) follow it.
 */
package host;

import com.cl.bdj.media.PlayerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class BDJMediaControlHelperNatives {

    private static final int AUDIO = 0, PLAYLIST = 1;
    private static final int NONE = 0xFFFFF;
    private static final int E_FAIL = 0x80004005;
    private static final String[] KINDS = { "", "", "audio", "video2", "audio2", "pg", "pip-pg" };

    private static final Object s_lock = new Object();
    private static final LinkedBlockingQueue<long[]> s_events = new LinkedBlockingQueue<long[]>();
    private static Thread s_clockThread;

    // the presentation of a playlist
    private static int s_playlist = -1;
    private static boolean s_presenting, s_playing, s_still;
    private static float s_rate = 1.0f;
    private static long s_baseMedia, s_baseClock, s_lastCheck, s_stopTime = -1;
    private static int s_item, s_angle = 1;
    private static final int[] s_streams = { 1, 1, NONE, NONE, NONE, NONE, NONE };
    private static long[] s_alarms = new long[0];
    private static boolean s_subtitles, s_pipDisplay, s_pipSubtitles;
    private static int s_codecMain, s_codecSub;
    private static long s_asyncPiPClock = -1, s_asyncPiPElapsed;
    // settings the engine only keeps, each read back alone: no lock
    private static volatile boolean s_stillState, s_pipFullScreen, s_metadata;
    private static volatile int s_offsetSequence = 255, s_alignment;
    private static volatile float s_panX, s_panY;
    private static final Map<Integer, Float> s_gain = new ConcurrentHashMap<Integer, Float>();
    private static final Map<Integer, Boolean> s_mute = new ConcurrentHashMap<Integer, Boolean>();
    // interactive audio: audio index -> {from, to, clock, ended}
    private static final Map<Integer, long[]> s_sounds = new HashMap<Integer, long[]>();

    private BDJMediaControlHelperNatives() {
    }

    // ---- the host's commands: playback end | mark <id> | item <id>

    public static void hostCommand(String[] words) {
        String what = words.length > 1 ? words[1] : "";
        synchronized (s_lock) {
            Disc.Rec pl = s_presenting ? Disc.playlist(s_playlist) : null;
            if (pl == null) {
                System.err.println("host: no playlist is presented");
                return;
            }
            long[] starts = starts(pl);
            int id = words.length > 2 ? Integer.parseInt(words[2]) : -1;
            if (what.equals("end")) {
                long end = starts[starts.length - 1];
                freeze(end);
                post(PLAYLIST, 1, end, s_playlist);
            } else if (what.equals("mark") && id >= 0 && id < pl.children("mark").size()) {
                jumpToMark(pl, id, 23, 22);
            } else if (what.equals("item") && id >= 0 && id < starts.length - 1) {
                jumpToItem(pl, id, 23);
            } else {
                System.err.println("host: usage: playback end | mark <id> | item <id>");
            }
        }
    }

    // ---- playlist playback

    public static boolean pIsPlayListExist(long ctx, int playListId) {
        return Disc.playlist(playListId) != null;
    }

    public static boolean pPrefetchPlayList(long ctx, int playListId) {
        return Disc.playlist(playListId) != null;
    }

    public static int pPlayPlayList(long ctx, int playListId, int playMarkId, int playItemId, int priVideo,
            int priAudio, int secVideo, int secAudio, int pgTextST, long timeBaseStartTime) {
        Disc.Rec pl = Disc.playlist(playListId);
        if (pl == null || pl.children("item").isEmpty()) {
            return E_FAIL;
        }
        long start = 0;
        if (playItemId >= 0) {
            start = info(0x1002, pl, new long[] { playItemId, 65535 });
        } else if (playMarkId >= 0) {
            start = info(0x1002, pl, new long[] { 65535, playMarkId });
        }
        return start < 0 ? E_FAIL : play(pl, playListId, start, priAudio, secVideo, secAudio, pgTextST, timeBaseStartTime);
    }

    public static int pPlayPlayListAtTime(long ctx, int playListId, int priVideo, int priAudio, int secVideo,
            int secAudio, int pgTextST, long nanoSecond, long timeBaseStartTime) {
        Disc.Rec pl = Disc.playlist(playListId);
        if (pl == null || pl.children("item").isEmpty() || nanoSecond < 0 || nanoSecond > total(pl)) {
            return E_FAIL;
        }
        return play(pl, playListId, nanoSecond, priAudio, secVideo, secAudio, pgTextST, timeBaseStartTime);
    }

    private static int play(Disc.Rec pl, int id, long start, int audio, int video2, int audio2, int pg, long tbStart) {
        synchronized (s_lock) {
            long now = System.nanoTime();
            s_playlist = id;
            s_presenting = true;
            s_playing = true;
            s_baseMedia = start;
            s_baseClock = tbStart < 0 ? now : Math.max(now, tbStart);
            s_lastCheck = start - 1;
            s_item = itemAt(starts(pl), start);
            Disc.Rec item = item(id, s_item);
            s_angle = 1;
            s_streams[2] = pick(item, 2, audio, s_streams[2], 1);
            s_streams[3] = pick(item, 3, video2, NONE, NONE);
            s_streams[4] = pick(item, 4, audio2, NONE, NONE);
            s_streams[5] = pick(item, 5, pg, s_streams[5], 1);
            s_subtitles = pg > 0 && s_streams[5] == pg;
            post(PLAYLIST, 28, 0, id);
            post(PLAYLIST, 6, 0, id);
            post(PLAYLIST, 24, s_item, id);
            s_lock.notifyAll();
            return 0;
        }
    }

    /** The stream asked for, else the previous one, else the default, each if the item has it. */
    private static int pick(Disc.Rec item, int type, int wanted, int previous, int def) {
        int count = count(item, type);
        if (wanted >= 1 && wanted <= count) return wanted;
        if (previous >= 1 && previous <= count) return previous;
        return def >= 1 && def <= count ? def : NONE;
    }

    public static int pStopPlayList(long ctx) {
        synchronized (s_lock) {
            if (s_presenting) {
                long t = now();
                freeze(t);
                s_presenting = false;
                post(PLAYLIST, 7, t, s_playlist);
            }
            return 0;
        }
    }

    public static boolean pDeallocate(long ctx, int playerType) {
        synchronized (s_lock) {
            if (playerType == PLAYLIST) {
                s_presenting = false;
                s_playing = false;
            } else if (playerType == AUDIO) {
                s_sounds.clear();
            }
            return true;
        }
    }

    public static boolean pSyncMediaTime(long ctx, long mediaTime) {
        synchronized (s_lock) {
            if (!s_playing) {
                s_baseMedia = mediaTime;
            }
            return true;
        }
    }

    public static long pGetCurrentMediaNanosecond(long ctx) {
        synchronized (s_lock) {
            return now();
        }
    }

    public static int pSetPlayListStopTime(long ctx, long stopTime) {
        synchronized (s_lock) {
            s_stopTime = stopTime < 0 || stopTime == Long.MAX_VALUE ? -1 : stopTime;
            return 0;
        }
    }

    public static int pSetRate(long ctx, float rate) {
        synchronized (s_lock) {
            rebase();
            s_rate = rate;
            s_lock.notifyAll();
            return 0;
        }
    }

    public static float[] pGetCurrentSpeed(long ctx) {
        synchronized (s_lock) {
            return new float[] { s_still ? 0.0f : s_rate };
        }
    }

    /** Pauses (still) or resumes; the change completes with message 41. */
    public static int pStill(long ctx, boolean state) {
        synchronized (s_lock) {
            rebase();
            s_still = state;
            post(PLAYLIST, 41, state ? 1 : 0, s_playlist);
            return 0;
        }
    }

    public static int pSetStillState(long ctx, boolean state) {
        s_stillState = state;
        return 0;
    }

    public static boolean pIsStillState(long ctx) {
        return s_stillState;
    }

    public static int pCancelRateChangeRequest(long ctx) {
        synchronized (s_lock) {
            rebase();
            s_still = false;
            return 0;
        }
    }

    public static int pLinkPlayItemInPlayList(long ctx, int playItemId) {
        synchronized (s_lock) {
            Disc.Rec pl = s_presenting ? Disc.playlist(s_playlist) : null;
            if (pl == null || playItemId < 0 || playItemId >= pl.children("item").size()) {
                return E_FAIL;
            }
            jumpToItem(pl, playItemId, 3);
            return 0;
        }
    }

    public static int pSkipToMark(long ctx, int plMarkId) {
        synchronized (s_lock) {
            Disc.Rec pl = s_presenting ? Disc.playlist(s_playlist) : null;
            if (pl == null || plMarkId < 0 || plMarkId >= pl.children("mark").size()) {
                return E_FAIL;
            }
            jumpToMark(pl, plMarkId, 3, 2);
            return 0;
        }
    }

    /** Jumps to the start of a play item: the item message (3 or 23), then the marks there (22). */
    private static void jumpToItem(Disc.Rec pl, int id, int itemMessage) {
        long[] starts = starts(pl);
        seek(starts[id], starts[id], starts);
        post(PLAYLIST, itemMessage, id, s_playlist);
        List<Disc.Rec> marks = pl.children("mark");
        for (int m = 0; m < marks.size(); m++) {
            if (ms(marks.get(m), "time") == starts[id]) post(PLAYLIST, 22, m, 0);
        }
    }

    /** Jumps to a mark: the item message (3 or 23) if the item changes, then the mark message (2 or 22). */
    private static void jumpToMark(Disc.Rec pl, int id, int itemMessage, int markMessage) {
        long[] starts = starts(pl);
        long t = ms(pl.children("mark").get(id), "time");
        int item = itemAt(starts, t);
        boolean changed = item != s_item;
        seek(t, t, starts);
        if (changed) post(PLAYLIST, itemMessage, item, s_playlist);
        post(PLAYLIST, markMessage, id, 0);
    }

    public static int[] pGetNextMarkId(long ctx, int markType) {
        return nearMark(markType, true);
    }

    public static int[] pGetPreviousMarkId(long ctx, int markType) {
        return nearMark(markType, false);
    }

    private static int[] nearMark(int markType, boolean next) {
        synchronized (s_lock) {
            Disc.Rec pl = Disc.playlist(s_playlist);
            if (pl == null) return null;
            long t = now();
            List<Disc.Rec> marks = pl.children("mark");
            int found = -1;
            for (int m = 0; m < marks.size(); m++) {
                long mt = ms(marks.get(m), "time");
                boolean type = (markType == 2) == "link".equals(marks.get(m).get("type", "entry"));
                if (type && (next ? mt > t && (found < 0 || mt < ms(marks.get(found), "time"))
                        : mt < t && (found < 0 || mt >= ms(marks.get(found), "time")))) {
                    found = m;
                }
            }
            return found < 0 ? null : new int[] { found };
        }
    }

    public static int pGetPlayListPlaybackType(long ctx, int playListId) {
        Disc.Rec pl = Disc.playlist(playListId);
        String type = pl == null ? "" : pl.get("type", "sequential");
        return type.equals("random") ? 2 : type.equals("shuffle") ? 3 : 1;
    }

    public static boolean pIs3DPlayList(long ctx, int playListId) {
        Disc.Rec pl = Disc.playlist(playListId);
        return pl != null && pl.getInt("3d", 0) == 1;
    }

    public static long pGetPlayListInfo(long ctx, int commandType, int playlistID, long[] params) {
        Disc.Rec pl = Disc.playlist(playlistID);
        if (pl == null) {
            return -1;
        }
        if (commandType == 0x1006) {
            synchronized (s_lock) {
                return s_presenting && s_playlist == playlistID ? s_item : -1;
            }
        }
        return info(commandType, pl, params);
    }

    private static long info(int command, Disc.Rec pl, long[] params) {
        List<Disc.Rec> items = pl.children("item");
        long item = params != null && params.length > 0 ? params[0] : -1;
        switch (command) {
        case 0x1001:
            return total(pl);
        case 0x1002: {
            long mark = params != null && params.length > 1 ? params[1] : -1;
            if (item >= 0 && item < 65535) {
                return item < items.size() ? starts(pl)[(int) item] : -1;
            }
            List<Disc.Rec> marks = pl.children("mark");
            if (mark >= 0 && mark < 65535) {
                return mark < marks.size() ? ms(marks.get((int) mark), "time") : -1;
            }
            return 0;
        }
        case 0x1004:
            return item >= 0 && item < items.size() ? items.get((int) item).getLong("uo", 0) : -1;
        case 0x1005:
            return pl.getLong("version", 0x0200);
        default:
            return -1;
        }
    }

    public static boolean pSetMediaTimeNotification(long ctx, long mediaTime, boolean toAdd) {
        synchronized (s_lock) {
            long[] alarms = s_alarms;
            if (toAdd) {
                alarms = Arrays.copyOf(alarms, alarms.length + 1);
                alarms[alarms.length - 1] = mediaTime;
            } else {
                int n = 0;
                for (long a : alarms) if (a != mediaTime) alarms[n++] = a;
                alarms = Arrays.copyOf(alarms, n);
            }
            s_alarms = alarms;
            return true;
        }
    }

    public static boolean pSetMediaTimeNotification(long ctx, long[] events) {
        synchronized (s_lock) {
            s_alarms = events == null ? new long[0] : events.clone();
            return true;
        }
    }

    public static long[] pGetNavSystemClock(long ctx) {
        return new long[] { 0, System.nanoTime() };
    }

    // ---- video

    public static float[] pGetVideoAttribute(long ctx, int playList, long mediaTime) {
        Disc.Rec pl = Disc.playlist(playList);
        if (pl == null) {
            return null;
        }
        String[] size = pl.get("resolution", "1920x1080").split("x");
        String[] aspect = pl.get("aspect", "16:9").split(":");
        return new float[] { Float.parseFloat(size[0]), Float.parseFloat(size[1]), Float.parseFloat(aspect[0]),
                Float.parseFloat(aspect[1]) };
    }

    public static int[] pGetVideoStreamCodec(long ctx, int playListId, int subVideoStreamNumber, long mediaTime) {
        Disc.Rec pl = Disc.playlist(playListId);
        if (pl == null) {
            return null;
        }
        String name = pl.get("codec", "avc");
        int codec = name.equals("mpeg2") ? 0x9001 : name.equals("vc1") ? 0x9003 : 0x9002;
        Disc.Rec item = item(playListId, itemAt(starts(pl), mediaTime));
        int sub = subVideoStreamNumber >= 1 && subVideoStreamNumber <= count(item, 3) ? codec : 0;
        synchronized (s_lock) {
            return new int[] { codec, sub, codec == s_codecMain && sub == s_codecSub ? 1 : 0 };
        }
    }

    /** Sets the decoder up; the change completes with message 40. */
    public static boolean pSetVideoCodec(long ctx, int mainType, int subType) {
        if (mainType < 0x9001 || mainType > 0x9003) {
            return false;
        }
        synchronized (s_lock) {
            s_codecMain = mainType;
            s_codecSub = subType;
            post(PLAYLIST, 40, mainType, subType);
            return true;
        }
    }

    public static int pGetNumberOfOffsetSequenceId(long ctx, int playlist, int playitem) {
        Disc.Rec item = item(playlist, playitem);
        return item == null ? 0 : item.getInt("offsets", 0);
    }

    public static boolean pSetGraphicsOffsetSequenceId(long ctx, int sequenceId) {
        s_offsetSequence = sequenceId;
        return true;
    }

    public static int pGetGraphicsOffsetSequenceId(long ctx) {
        return s_offsetSequence;
    }

    public static boolean pSetAlignedSubtitle(long ctx, int subtitleAlignment) {
        s_alignment = subtitleAlignment;
        return true;
    }

    public static int pGetAlignedSubtitle(long ctx) {
        return s_alignment;
    }

    // ---- streams and angles

    public static int pGetNumberOfStreams(long ctx, int streamType, int playlistId, int playitemId) {
        return count(item(playlistId, playitemId), streamType);
    }

    public static String[] pGetStreamLanguages(long ctx, int streamType, int playlistId, int playitemId) {
        Disc.Rec item = item(playlistId, playitemId);
        List<String> langs = new ArrayList<String>();
        for (Disc.Rec s : streams(item, streamType)) langs.add(s.get("lang", "und"));
        return langs.toArray(new String[0]);
    }

    public static int pGetCurrentStreamNumber(long ctx, int streamType) {
        synchronized (s_lock) {
            return streamType >= 1 && streamType <= 6 ? s_streams[streamType] : NONE;
        }
    }

    public static int pSelectStream(long ctx, int streamType, int streamNum) {
        synchronized (s_lock) {
            Disc.Rec item = item(s_playlist, s_item);
            if (item == null || streamType < 1 || streamType > 6 || streamNum < 1 || streamNum > count(item, streamType)) {
                return E_FAIL;
            }
            s_streams[streamType] = streamNum;
            if (s_presenting) {
                switch (streamType) {
                case 2: post(PLAYLIST, 11, streamNum, 1); break;
                case 3: post(PLAYLIST, 29, streamNum, s_pipDisplay ? 1 : 0); break;
                case 4: post(PLAYLIST, 12, streamNum, 1); break;
                case 5: case 6: post(PLAYLIST, 13, streamNum, s_subtitles ? 1 : 0); break;
                default: break;
                }
            }
            return 0;
        }
    }

    public static int pSetPGtextSTStreamState(long ctx, boolean state) {
        synchronized (s_lock) {
            s_subtitles = state;
            if (s_presenting) post(PLAYLIST, 14, state ? 1 : 0, s_streams[s_pipSubtitles ? 6 : 5]);
            return 0;
        }
    }

    public static boolean pGetSTStreamState(long ctx) {
        synchronized (s_lock) {
            return s_subtitles;
        }
    }

    public static int pGetNumberOfAngles(long ctx, int playlist, int playitem) {
        return count(item(playlist, playitem), 0);
    }

    public static int pGetCurrentAngleNum(long ctx) {
        synchronized (s_lock) {
            return s_presenting ? s_angle : -1;
        }
    }

    public static int pSelectAngle(long ctx, int angleNumber) {
        synchronized (s_lock) {
            if (!s_presenting || angleNumber < 1 || angleNumber > count(item(s_playlist, s_item), 0)) {
                return E_FAIL;
            }
            s_angle = angleNumber;
            post(PLAYLIST, 10, angleNumber, 0);
            return 0;
        }
    }

    // ---- picture in picture

    public static int pSetPiPDisplay(long ctx, boolean displayOn) {
        synchronized (s_lock) {
            s_pipDisplay = displayOn;
            if (s_presenting && s_streams[3] != NONE) post(PLAYLIST, 29, s_streams[3], displayOn ? 1 : 0);
            return 0;
        }
    }

    public static boolean pGetPiPDisplay(long ctx) {
        synchronized (s_lock) {
            return s_pipDisplay;
        }
    }

    public static int pSetPiPFullScreen(long ctx, boolean fullScreen) {
        s_pipFullScreen = fullScreen;
        return 0;
    }

    public static boolean pGetPiPFullScreen(long ctx) {
        return s_pipFullScreen;
    }

    public static int pSetPiPPGtextSTStreamValid(long ctx, boolean valid) {
        synchronized (s_lock) {
            s_pipSubtitles = valid;
            registers();
            return 0;
        }
    }

    public static boolean pGetPiPPGtextSTStreamValid(long ctx) {
        synchronized (s_lock) {
            return s_pipSubtitles;
        }
    }

    public static boolean pGetPiPSyncedDuringTrickPlay(long ctx) {
        synchronized (s_lock) {
            return s_asyncPiPClock < 0 && s_asyncPiPElapsed == 0;
        }
    }

    public static int pStartAsynchronousPiP(long ctx) {
        synchronized (s_lock) {
            if (!s_presenting || s_streams[3] == NONE) return E_FAIL;
            s_asyncPiPElapsed = 0;
            s_asyncPiPClock = System.nanoTime();
            return 0;
        }
    }

    public static int pStopAsynchronousPiP(long ctx) {
        synchronized (s_lock) {
            s_asyncPiPClock = -1;
            s_asyncPiPElapsed = 0;
            return 0;
        }
    }

    public static int pPauseAsynchronousPiP(long ctx, boolean pauseOn) {
        synchronized (s_lock) {
            if (pauseOn && s_asyncPiPClock >= 0) {
                s_asyncPiPElapsed += System.nanoTime() - s_asyncPiPClock;
                s_asyncPiPClock = -1;
            } else if (!pauseOn && s_asyncPiPClock < 0) {
                s_asyncPiPClock = System.nanoTime();
            }
            return 0;
        }
    }

    public static long pGetPiPCurrentTime(long ctx) {
        synchronized (s_lock) {
            return s_asyncPiPElapsed + (s_asyncPiPClock < 0 ? 0 : System.nanoTime() - s_asyncPiPClock);
        }
    }

    // ---- audio mixing

    public static int pSetGainLevel(long ctx, int audioType, int audioChannel, float level) {
        if (level < 0 || level > 1) return E_FAIL;
        s_gain.put(audioType * 256 + audioChannel, level);
        return 0;
    }

    public static float pGetGainLevel(long ctx, int audioType, int audioChannel) {
        Float level = s_gain.get(audioType * 256 + audioChannel);
        return level == null ? 1.0f : level.floatValue();
    }

    public static int pSetMute(long ctx, int audioType, int audioChannel, boolean onOff) {
        s_mute.put(audioType * 256 + audioChannel, onOff);
        return 0;
    }

    public static boolean pGetMute(long ctx, int audioType, int audioChannel) {
        return Boolean.TRUE.equals(s_mute.get(audioType * 256 + audioChannel));
    }

    public static int pSetSecondaryAudioPanning(long ctx, float panX, float panY) {
        if (Math.abs(panX) > 1 || Math.abs(panY) > 1) return E_FAIL;
        s_panX = panX;
        s_panY = panY;
        return 0;
    }

    public static float pGetSecondaryAudioPanningX(long ctx) {
        return s_panX;
    }

    public static float pGetSecondaryAudioPanningY(long ctx) {
        return s_panY;
    }

    public static boolean pSetBDJMetadataOn(long ctx, boolean metadataOn) {
        s_metadata = metadataOn;
        return true;
    }

    public static boolean pGetBDJMetadataOn(long ctx) {
        return s_metadata;
    }

    // ---- interactive audio (the sounds of HSound and of bd://SOUND: locators)

    public static int pLoadAudioFileToBuffer(long ctx, String filePath) {
        return duration(filePath) < 0 ? E_FAIL : 0;
    }

    public static long pGetInteractiveAudioDuration(long ctx, byte[] abyBuf) {
        return duration(abyBuf);
    }

    public static long pGetInteractiveAudioDuration(long ctx, int soundId) {
        return duration(Integer.valueOf(soundId));
    }

    public static long pGetInteractiveAudioDuration(long ctx, String filePath) {
        return duration(filePath);
    }

    public static int pPlayInteractiveAudioAtTime(long ctx, int audioIndex, byte[] abyBuf, long start, long end) {
        return playSound(audioIndex, duration(abyBuf), start, end, abyBuf.length + " bytes");
    }

    public static int pPlayInteractiveAudioAtTime(long ctx, int audioIndex, int soundId, long start, long end) {
        return playSound(audioIndex, duration(Integer.valueOf(soundId)), start, end, "disc sound " + soundId);
    }

    public static int pPlayInteractiveAudioAtTime(long ctx, int audioIndex, String filePath, long start, long end) {
        return playSound(audioIndex, duration(filePath), start, end, new File(filePath).getName());
    }

    /** Plays [start, end) of a sound of that duration (end -1: to its end); message 1 at the end. */
    private static int playSound(int index, long duration, long start, long end, String name) {
        if (duration < 0) return E_FAIL;
        start = Math.max(0, Math.min(start, duration));
        end = end < 0 || end > duration ? duration : Math.max(end, start);
        synchronized (s_lock) {
            System.out.println("host: sound " + index + " plays " + name + " " + start / 1000000 + "-" + end / 1000000 + " ms");
            s_sounds.put(index, new long[] { start, end, System.nanoTime(), 0 });
            startClock();
            s_lock.notifyAll();
            return 0;
        }
    }

    public static int pStopInteractiveAudio(long ctx, int audioIndex) {
        synchronized (s_lock) {
            long[] s = s_sounds.remove(audioIndex);
            if (s != null && s[3] == 0) System.out.println("host: sound " + audioIndex + " stops");
            return 0;
        }
    }

    public static long pGetIACurrentNanosecondTime(long ctx, int audioIndex) {
        synchronized (s_lock) {
            long[] s = s_sounds.get(audioIndex);
            return s == null ? -1 : Math.min(s[1], s[0] + System.nanoTime() - s[2]);
        }
    }

    /** Duration in ns of sound bytes, a file (WAV, else 48 kHz 16-bit stereo LPCM) or a sound of the disc. */
    private static long duration(Object sound) {
        try {
            if (sound instanceof byte[]) {
                return wavDuration((byte[]) sound, ((byte[]) sound).length);
            } else if (sound instanceof Integer) {
                Disc.Rec rec = Disc.find("sound", "id", ((Integer) sound).intValue());
                return rec == null ? -1 : ms(rec, "duration");
            } else if (sound != null) {
                File file = new File((String) sound);
                if (!file.isFile()) return -1;
                byte[] head = new byte[4096];
                InputStream in = new FileInputStream(file);
                try {
                    int n = Math.max(0, in.read(head));
                    return wavDuration(Arrays.copyOf(head, n), file.length());
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            System.err.println("host: sound " + sound + ": " + e);
        }
        return -1;
    }

    private static long wavDuration(byte[] b, long length) {
        long byteRate = 192000, data = length;
        if (b.length >= 12 && text(b, 0).equals("RIFF") && text(b, 8).equals("WAVE")) {
            for (int p = 12; p + 8 <= b.length;) {
                String id = text(b, p);
                long size = le32(b, p + 4);
                if (id.equals("fmt ") && p + 20 <= b.length) {
                    byteRate = Math.max(1, le32(b, p + 16));
                } else if (id.equals("data")) {
                    data = Math.min(size, length - p - 8);
                    break;
                }
                if (p + 8 + size > b.length) break;
                p += 8 + (int) size + (int) (size & 1);
            }
        }
        return (long) (data * 1e9 / byteRate);
    }

    private static String text(byte[] b, int p) {
        return new String(b, p, 4, StandardCharsets.ISO_8859_1);
    }

    private static long le32(byte[] b, int p) {
        return (b[p] & 0xFFL) | (b[p + 1] & 0xFFL) << 8 | (b[p + 2] & 0xFFL) << 16 | (b[p + 3] & 0xFFL) << 24;
    }

    // ---- the engine's clock and events

    /** The media time now (under s_lock), within the playlist. */
    private static long now() {
        long t = s_baseMedia;
        long clock = System.nanoTime();
        if (s_playing && !s_still && clock > s_baseClock) {
            t += (long) ((clock - s_baseClock) * (double) s_rate);
        }
        Disc.Rec pl = Disc.playlist(s_playlist);
        return Math.max(0, pl == null ? t : Math.min(t, total(pl)));
    }

    private static void rebase() {
        s_baseMedia = now();
        s_baseClock = Math.max(System.nanoTime(), s_baseClock);
    }

    private static void freeze(long t) {
        s_baseMedia = t;
        s_lastCheck = t;
        s_playing = false;
    }

    /** Jumps to a media time; events are looked for after 'checked'. */
    private static void seek(long t, long checked, long[] starts) {
        s_baseMedia = t;
        s_baseClock = Math.max(System.nanoTime(), s_baseClock);
        s_lastCheck = checked;
        s_item = itemAt(starts, t);
        s_playing = true;
        s_lock.notifyAll();
    }

    private static void post(int playerType, int message, long p1, long p2) {
        s_events.add(new long[] { playerType, message, p1, p2 });
        if (PLAYLIST == playerType) registers();
        startClock();
    }

    /** The player status registers that follow the presentation: 1-3, 5-8 and 14. */
    private static void registers() {
        Disc.Rec pl = Disc.playlist(s_playlist);
        if (pl == null) return;
        long t = now();
        int chapter = 0;
        for (Disc.Rec m : pl.children("mark")) {
            if (!"link".equals(m.get("type", "entry")) && ms(m, "time") <= t) chapter++;
        }
        RegisterAccessHelperNatives.setPSR(1, stream(2, 0xFF));
        RegisterAccessHelperNatives.setPSR(2, (s_subtitles ? 1 << 31 : 0) | (s_pipSubtitles ? 1 << 30 : 0)
                | stream(6, 0xFFF) << 16 | stream(5, 0xFFF));
        RegisterAccessHelperNatives.setPSR(3, s_angle);
        RegisterAccessHelperNatives.setPSR(5, chapter == 0 ? 0xFFFF : chapter);
        RegisterAccessHelperNatives.setPSR(6, s_playlist);
        RegisterAccessHelperNatives.setPSR(7, s_item);
        RegisterAccessHelperNatives.setPSR(8, (int) (t * 45 / 1000000));
        RegisterAccessHelperNatives.setPSR(14, (s_pipDisplay ? 1 << 31 : 0) | stream(3, 0xFF) << 8 | stream(4, 0xFF));
    }

    private static int stream(int type, int none) {
        return s_streams[type] == NONE ? none : s_streams[type];
    }

    /** Starts the clock and event threads in the root thread group, outside any Xlet. */
    private static void startClock() {
        if (s_clockThread != null) return;
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                ThreadGroup group = Thread.currentThread().getThreadGroup();
                while (group.getParent() != null) group = group.getParent();
                s_clockThread = new Thread(group, BDJMediaControlHelperNatives::clockLoop, "BDJMediaEngine-clock");
                Thread events = new Thread(group, BDJMediaControlHelperNatives::eventLoop, "BDJMediaEngine-events");
                s_clockThread.setDaemon(true);
                events.setDaemon(true);
                s_clockThread.start();
                events.start();
                return null;
            }
        });
    }

    private static void eventLoop() {
        while (true) {
            try {
                long[] e = s_events.take();
                PlayerManager.getInstance().receiveEvent((int) e[0], (int) e[1], e[2], e[3]);
            } catch (Throwable t) {
                System.err.println("host: media event: " + t);
                t.printStackTrace();
            }
        }
    }

    private static void clockLoop() {
        synchronized (s_lock) {
            while (true) {
                try {
                    tick();
                } catch (RuntimeException e) {
                    System.err.println("host: media clock: " + e);
                }
                try {
                    s_lock.wait(s_playing || !s_sounds.isEmpty() ? 10 : 0);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Sends the events between the last check and now: items, marks, alarms, stop time, end, beginning. */
    private static void tick() {
        long clock = System.nanoTime();
        for (Map.Entry<Integer, long[]> e : s_sounds.entrySet()) {
            long[] s = e.getValue();
            if (s[3] == 0 && clock - s[2] >= s[1] - s[0]) {
                s[3] = 1;
                System.out.println("host: sound " + e.getKey() + " ends");
                post(AUDIO, 1, s[1], e.getKey());
            }
        }
        Disc.Rec pl = s_playing ? Disc.playlist(s_playlist) : null;
        if (pl == null) {
            return;
        }
        registers();
        long[] starts = starts(pl);
        long end = starts[starts.length - 1];
        long from = s_lastCheck, t = now();
        boolean forward = t > from;
        if (t == from || clock < s_baseClock) {
            return;
        }
        boolean stop = s_stopTime >= 0 && (forward ? s_stopTime <= t : s_stopTime >= t);
        long limit = stop ? (forward ? Math.max(s_stopTime, Math.max(from, 0)) : Math.min(s_stopTime, from)) : t;
        List<long[]> events = new ArrayList<long[]>();
        for (int i = 1; i < starts.length - 1; i++) {
            if (between(starts[i], from, limit)) events.add(new long[] { starts[i], 0, 23, forward ? i : i - 1, s_playlist });
        }
        List<Disc.Rec> marks = pl.children("mark");
        for (int m = 0; m < marks.size(); m++) {
            long mt = ms(marks.get(m), "time");
            if (between(mt, from, limit)) events.add(new long[] { mt, 1, 22, m, 0 });
        }
        for (long a : s_alarms) {
            if (between(a, from, limit)) events.add(new long[] { a, 2, 17, a, 0 });
        }
        final int sign = forward ? 1 : -1;
        events.sort((x, y) -> x[0] != y[0] ? sign * Long.compare(x[0], y[0]) : Long.compare(x[1], y[1]));
        for (long[] e : events) {
            if (e[2] == 23) s_item = (int) e[3];
            post(PLAYLIST, (int) e[2], e[3], e[4]);
        }
        s_lastCheck = limit;
        if (stop) {
            freeze(limit);
            s_stopTime = -1;
            post(PLAYLIST, 30, limit, s_playlist);
        } else if (forward && t >= end) {
            freeze(end);
            post(PLAYLIST, 1, end, s_playlist);
        } else if (!forward && t <= 0) {
            // reverse play reached the start: normal play from there
            s_baseMedia = 0;
            s_baseClock = clock;
            s_rate = 1.0f;
            post(PLAYLIST, 25, 1000, s_playlist);
        }
    }

    /** Whether a point is passed going from 'from' (excluded) to 'to' (included), either way. */
    private static boolean between(long point, long from, long to) {
        return from < to ? point > from && point <= to : point < from && point >= to;
    }

    // ---- the disc's playlists

    private static long ms(Disc.Rec rec, String key) {
        return rec.getLong(key, 0) * 1000000L;
    }

    /** Start times of the play items, then the playlist's duration. */
    private static long[] starts(Disc.Rec pl) {
        List<Disc.Rec> items = pl.children("item");
        long[] starts = new long[items.size() + 1];
        for (int i = 0; i < items.size(); i++) starts[i + 1] = starts[i] + ms(items.get(i), "duration");
        return starts;
    }

    private static long total(Disc.Rec pl) {
        long[] starts = starts(pl);
        return starts[starts.length - 1];
    }

    private static int itemAt(long[] starts, long t) {
        int i = 0;
        while (i < starts.length - 2 && t >= starts[i + 1]) i++;
        return i;
    }

    private static Disc.Rec item(int playlist, int playitem) {
        Disc.Rec pl = Disc.playlist(playlist);
        List<Disc.Rec> items = pl == null ? null : pl.children("item");
        return items == null || playitem < 0 || playitem >= items.size() ? null : items.get(playitem);
    }

    private static List<Disc.Rec> streams(Disc.Rec item, int type) {
        List<Disc.Rec> list = new ArrayList<Disc.Rec>();
        if (item != null && type >= 2 && type <= 6) {
            for (Disc.Rec s : item.children("stream")) if (s.get("kind", "").equals(KINDS[type])) list.add(s);
        }
        return list;
    }

    /** Number of streams of a type in an item: 0 angles, 1 primary video, 2..6 as in KINDS. */
    private static int count(Disc.Rec item, int type) {
        if (item == null) return 0;
        return type == 0 ? item.getInt("angles", 1) : type == 1 ? 1 : streams(item, type).size();
    }
}
