/*
 * Host stand-in for the natives of com.cl.bdj.helper.BDJTitleInfoHelper: the player's title
 * database and navigation, answered from the disc (host.Disc). Title numbers: 0xFFFF First Play,
 * 0 Top Menu, 1..N; playlist names are 5-digit decimal ("00001"); play items are numbered from 0
 * in their playlist's order, streams of a kind from 1. Component types (pGetEachComponentLengthFromC
 * keys, the stream natives' last argument): 1 primary video (always one), 2 audio, 3 pg,
 * 6 audio2, 7 video2. The stream natives take (playlist name, play item, stream number,
 * component type). A title selection runs on the navigation thread, as the player's would.
 */
package host;

import com.cl.bdj.appmanager.MainXletContext;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class BDJTitleInfoHelperNatives {

    private static final int E_FAIL = 0x80004005;
    private static final int CHECK_SUCCESS = 1, CHECK_ERROR = -1, CHECK_DATA_UNAVAIL = -2;
    /** The disc.txt stream kind of each component type (the primary video has no record). */
    private static final String[] KINDS = { null, null, "audio", "pg", null, null, "audio2", "video2" };
    private static final int[] TYPES = { 1, 2, 3, 6, 7 };
    private static final int[] DEFAULT_CODING = { -1, 0x1B, 0x81, 0x90, -1, -1, 0xA1, 0x1B };

    private static final LinkedList<Integer> s_selections = new LinkedList<Integer>();
    private static Thread s_navigation;

    private BDJTitleInfoHelperNatives() {
    }

    private static boolean numbered(Disc.Rec title) {
        int n = title.getInt("number", -1);
        return n > 0 && n < 0xFFFF;
    }

    public static int pGetTitleCountFromC(long ctx) {
        if (Disc.folder() == null) {
            return -1;
        }
        int count = 0;
        for (Disc.Rec t : Disc.records("title")) {
            if (numbered(t)) count++;
        }
        return count;
    }

    public static boolean pIsTitleExist(long ctx, int title) {
        return Disc.title(title) != null;
    }

    public static int pGetCurrentTitleNumberFromC(long ctx) {
        return Disc.currentTitle;
    }

    public static String pGetCurrentDiscIdFromC(long ctx) {
        List<Disc.Rec> disc = Disc.records("disc");
        return disc.isEmpty() ? "0" : disc.get(0).get("id", "0");
    }

    public static String pRetrieveTitleDetails(long ctx, int title) {
        if (Disc.title(title) == null) return null;
        return title == 0xFFFF ? "First Play" : title == 0 ? "Top Menu" : "Title " + title;
    }

    /** The index table's object type: 1 HDMV, 2 BD-J; 0 no such title. */
    public static int pGetServiceTypeFromC(long ctx, int title) {
        Disc.Rec t = Disc.title(title);
        return t == null ? 0 : t.get("type", "bdj").equals("hdmv") ? 1 : 2;
    }

    public static boolean pHasAutoStartPlayList(long ctx, int title) {
        Disc.Rec t = Disc.title(title);
        return t != null && t.values.containsKey("autoplay") && Disc.playlist(t.getInt("autoplay", -1)) != null;
    }

    /** The ids of the playlists the title may play (all of the disc when it names none). */
    private static List<Integer> accessible(Disc.Rec title) {
        List<Integer> ids = new ArrayList<Integer>();
        String list = title.get("playlists", null);
        if (list == null) {
            for (Disc.Rec p : Disc.records("playlist")) ids.add(p.getInt("id", -1));
        } else {
            for (String id : list.split(",")) {
                if (id.length() > 0) ids.add(id.startsWith("0x") ? Integer.parseInt(id.substring(2), 16) : Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static String name(int playListId) {
        return String.format("%05d", playListId);
    }

    public static String[] pGetAccessiblePlaylists(long ctx, int title) {
        Disc.Rec t = Disc.title(title);
        if (t == null) return null;
        List<String> names = new ArrayList<String>();
        for (int id : accessible(t)) names.add(name(id));
        return names.toArray(new String[0]);
    }

    /** The autostart playlist of the title, else the first it may play. */
    public static String pGetDefaultPlayListOfService(long ctx, int title) {
        Disc.Rec t = Disc.title(title);
        if (t == null) return null;
        if (pHasAutoStartPlayList(ctx, title)) return name(t.getInt("autoplay", -1));
        for (int id : accessible(t)) {
            if (Disc.playlist(id) != null) return name(id);
        }
        return null;
    }

    public static boolean pCheckPlayListAccessible(long ctx, int title, int playListId) {
        Disc.Rec t = Disc.title(title);
        return t != null && Disc.playlist(playListId) != null && accessible(t).contains(playListId);
    }

    private static Disc.Rec playlist(String name) {
        if (name == null || !name.matches("[0-9]{1,5}")) return null;
        return Disc.playlist(Integer.parseInt(name));
    }

    private static Disc.Rec item(String playListName, int playItemId) {
        Disc.Rec p = playlist(playListName);
        if (p == null || playItemId < 0) return null;
        List<Disc.Rec> items = p.children("item");
        return playItemId < items.size() ? items.get(playItemId) : null;
    }

    private static int count(Disc.Rec item, int componentType) {
        if (componentType == 1) return 1;
        if (componentType < 0 || componentType >= KINDS.length || KINDS[componentType] == null) return 0;
        int n = 0;
        for (Disc.Rec s : item.children("stream")) {
            if (s.get("kind", "").equals(KINDS[componentType])) n++;
        }
        return n;
    }

    /** The stream record (null for the primary video, which has none), or null. */
    private static Disc.Rec stream(String playListName, int playItemId, int streamNumber, int componentType) {
        Disc.Rec item = item(playListName, playItemId);
        if (item == null || componentType == 1 || streamNumber < 1 || count(item, componentType) < streamNumber) {
            return null;
        }
        int n = 0;
        for (Disc.Rec s : item.children("stream")) {
            if (s.get("kind", "").equals(KINDS[componentType]) && ++n == streamNumber) return s;
        }
        return null;
    }

    private static boolean exists(String playListName, int playItemId, int streamNumber, int componentType) {
        Disc.Rec item = item(playListName, playItemId);
        return item != null && streamNumber >= 1 && streamNumber <= count(item, componentType);
    }

    public static HashMap<Integer, Integer> pGetEachComponentLengthFromC(long ctx, int playItemId, String playListName) {
        Disc.Rec item = item(playListName, playItemId);
        if (item == null) return null;
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int type : TYPES) counts.put(type, count(item, type));
        return counts;
    }

    /** 1 when the playlist (and item and component tags, when given) exist for the title. */
    public static int pCheckRetrieveElement(long ctx, int title, String playListName, int playItemId,
            String[] componentTags) {
        if (playListName == null || !playListName.matches("[0-9]{1,5}")) return CHECK_ERROR;
        Disc.Rec p = playlist(playListName);
        if (p == null) return CHECK_DATA_UNAVAIL;
        if (title != -1 && !pCheckPlayListAccessible(ctx, title, p.getInt("id", -1))) return CHECK_DATA_UNAVAIL;
        if (playItemId == -1) return CHECK_SUCCESS;
        if (item(playListName, playItemId) == null) return CHECK_DATA_UNAVAIL;
        for (int i = 0; componentTags != null && i < componentTags.length; i++) {
            String[] tag = componentTags[i].split(":");
            int type = tag[0].equals("V1") ? 1 : tag[0].equals("A1") ? 2 : tag[0].equals("P") ? 3
                    : tag[0].equals("A2") ? 6 : tag[0].equals("V2") ? 7 : -1;
            if (type < 0 || tag.length != 2 || !tag[1].matches("[0-9]+")) return CHECK_ERROR;
            if (!exists(playListName, playItemId, Integer.parseInt(tag[1]), type)) return CHECK_DATA_UNAVAIL;
        }
        return CHECK_SUCCESS;
    }

    public static int pGetPlayItemsLengthFromC(long ctx, String playListName) {
        Disc.Rec p = playlist(playListName);
        return p == null ? -1 : p.children("item").size();
    }

    /** The time (ms since 1970, as text) of the playlist file, or else of disc.txt. */
    public static String pGetUpdateTimeFromC(long ctx, String playListName) {
        if (playlist(playListName) == null) return null;
        File mpls = new File(Disc.folder(), "BDMV/PLAYLIST/" + name(Integer.parseInt(playListName)) + ".mpls");
        File file = mpls.isFile() ? mpls : new File(Disc.folder(), "disc.txt");
        return Long.toString(file.lastModified());
    }

    public static String pGetLanguageFromC(long ctx, String playListName, int playItemId, int streamNumber,
            int componentType) {
        Disc.Rec s = stream(playListName, playItemId, streamNumber, componentType);
        return s == null ? null : s.get("lang", null);
    }

    /** The stream_coding_type of the stream, -1 if there is no such stream. */
    public static int pGetStreamTypeFormC(long ctx, String playListName, int playItemId, int streamNumber,
            int componentType) {
        if (!exists(playListName, playItemId, streamNumber, componentType)) return -1;
        Disc.Rec s = stream(playListName, playItemId, streamNumber, componentType);
        return s == null ? DEFAULT_CODING[componentType] : s.getInt("coding", DEFAULT_CODING[componentType]);
    }

    /** The sub path of the stream; -1 for the main path or no such stream. */
    public static int pGetSubPathIdFromC(long ctx, String playListName, int playItemId, int streamNumber,
            int componentType) {
        Disc.Rec s = stream(playListName, playItemId, streamNumber, componentType);
        return s == null ? -1 : s.getInt("subpath", -1);
    }

    /** The BDROM_FR_* code of the video of the playlist presented (PSR 6), else of the current
     *  title's default playlist: its fps key, 23.976 when absent. */
    public static int pGetPrimaryVideoFrameRate(long ctx) {
        Disc.Rec p = Disc.playlist(RegisterAccessHelperNatives.pGetPSR(ctx, 6));
        if (p == null) p = playlist(pGetDefaultPlayListOfService(ctx, Disc.currentTitle));
        String fps = p == null ? "23.976" : p.get("fps", "23.976");
        int code = java.util.Arrays.asList("23.976", "24", "25", "29.97", "-", "50", "59.94").indexOf(fps) + 1;
        return code == 0 ? 1 : code;
    }

    /** Queues the title for the navigation thread, which selects it through host.Host (a selection
     *  of the current title, asked for only with appRestart, starts it again). */
    public static int pSentSelectTitle(long ctx, int title, boolean appRestart) {
        if (Disc.title(title) == null) {
            return E_FAIL;
        }
        synchronized (s_selections) {
            s_selections.add(title);
            s_selections.notifyAll();
            if (s_navigation == null) {
                s_navigation = AccessController.doPrivileged(new PrivilegedAction<Thread>() {
                    public Thread run() {
                        // not in the calling Xlet's thread group: the title change ends that Xlet
                        Thread t = new Thread(MainXletContext.getBaseThreadGroup(), new Runnable() {
                            public void run() {
                                navigate();
                            }
                        }, "Navigation");
                        t.setDaemon(true);
                        t.start();
                        return t;
                    }
                });
            }
        }
        return 0;
    }

    private static void navigate() {
        while (true) {
            int title;
            synchronized (s_selections) {
                while (s_selections.isEmpty()) {
                    try {
                        s_selections.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                title = s_selections.removeFirst();
            }
            try {
                Host.selectTitle(title);
            } catch (Throwable e) {
                System.err.println("host: title " + title + " selection failed: " + e);
                e.printStackTrace();
            }
        }
    }
}
