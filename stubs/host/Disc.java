/*
 * Host stand-in: what the player knows about the disc in the drive, read from the plain text
 * file disc.txt in the disc folder (the JARs lie in BDMV/JAR/NNNNN.jar beside it), and the title
 * the player is presenting.
 *
 * disc.txt holds one record a line: a kind, then key=value words; '#' starts a comment line.
 * Records nest by their order: an app belongs to the title above it, an item and a mark to the
 * playlist above, a stream to the item above. Numbers are decimal, or hex with 0x.
 *
 *   disc     id=<32 hex digits> [org=<org id>]
 *   title    number=<n> [type=bdj|hdmv] [havi=<initial HAVi configuration id 1..6>]
 *            [playlists=<accessible playlist ids, comma separated; all when absent>]
 *            [autoplay=<playlist id>] [font=<default font, 5 digits>] [fileaccess=<dir;dir>]
 *   app      org=<org id> id=<app id> jar=<5 digits> class=<initial class>
 *            [control=autostart|present] [binding=title|disc|unbound] [base=<base directory>]
 *            [classpath=<classpath extension>] [args=<parameters, comma separated>]
 *   playlist id=<n> [resolution=<w>x<h>] [aspect=<x>:<y>] [3d=0|1]
 *            [type=sequential|random|shuffle] [version=<n>] [codec=mpeg2|avc|vc1]
 *            [fps=23.976|24|25|29.97|50|59.94 (frame rate of the primary video)]
 *   item     duration=<ms> [angles=<n>] [uo=<UO mask table, 64 bits>] [offsets=<3D offset sequences>]
 *   mark     time=<ms from the playlist start> [type=entry|link]
 *   stream   kind=audio|pg|video2|audio2|pip-pg [lang=<ISO 639 code>]
 *            [coding=<stream_coding_type, e.g. 0x81>] [subpath=<sub path id>]
 *   sound    id=<n> duration=<ms>   (a sound of sound.bdmv, for bd://SOUND:<n> locators)
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Disc {

    /** One record of disc.txt with the records nested in it. */
    public static final class Rec {
        public final String kind;
        public final Map<String, String> values = new LinkedHashMap<String, String>();
        public final List<Rec> children = new ArrayList<Rec>();

        Rec(String kind) {
            this.kind = kind;
        }

        public String get(String key, String def) {
            String v = values.get(key);
            return v == null ? def : v;
        }

        public long getLong(String key, long def) {
            String v = values.get(key);
            if (v == null) return def;
            return v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
        }

        public int getInt(String key, int def) {
            return (int) getLong(key, def);
        }

        public List<Rec> children(String kind) {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec r : children) if (r.kind.equals(kind)) list.add(r);
            return list;
        }
    }

    private static File s_folder;
    private static final List<Rec> s_records = new ArrayList<Rec>();
    /** The title the player presents (set by the navigation: the host or a title selection). */
    public static volatile int currentTitle = -1;

    private Disc() {
    }

    public static synchronized void load(File folder) throws IOException {
        List<Rec> records = new ArrayList<Rec>();
        Rec title = null, playlist = null, item = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(folder, "disc.txt")), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] words = line.split("\\s+");
                Rec r = new Rec(words[0]);
                for (int i = 1; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    if (eq > 0) r.values.put(words[i].substring(0, eq), words[i].substring(eq + 1));
                }
                if (r.kind.equals("app")) {
                    parent(title, r).children.add(r);
                } else if (r.kind.equals("item") || r.kind.equals("mark")) {
                    parent(playlist, r).children.add(r);
                    if (r.kind.equals("item")) item = r;
                } else if (r.kind.equals("stream")) {
                    parent(item, r).children.add(r);
                } else {
                    records.add(r);
                    if (r.kind.equals("title")) title = r;
                    if (r.kind.equals("playlist")) { playlist = r; item = null; }
                }
            }
        } finally {
            in.close();
        }
        s_records.clear();
        s_records.addAll(records);
        s_folder = folder.getAbsoluteFile();
    }

    private static Rec parent(Rec parent, Rec r) throws IOException {
        if (parent == null) throw new IOException("disc.txt: '" + r.kind + "' outside its parent record");
        return parent;
    }

    public static synchronized File folder() {
        return s_folder;
    }

    public static synchronized List<Rec> records(String kind) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : s_records) if (r.kind.equals(kind)) list.add(r);
        return list;
    }

    /** The first record of that kind whose key has that number, or null. */
    public static Rec find(String kind, String key, long number) {
        for (Rec r : records(kind)) if (r.getLong(key, Long.MIN_VALUE) == number) return r;
        return null;
    }

    public static Rec title(int number) {
        return find("title", "number", number);
    }

    public static Rec playlist(int id) {
        return find("playlist", "id", id);
    }
}
