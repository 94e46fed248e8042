/*
 * Host stand-in: plays the part of the Blu-ray player that embeds the platform. It binds the
 * natives (the stand-in's JNI library), puts the disc in, starts the platform on a title and
 * then reads host commands from standard input, one a line:
 *
 *   key <code>              a remote-control key (a java.awt.event.KeyEvent VK_ name or a number)
 *   title <n>               the player selects title n
 *   playback <event> [arg]  an event of the playback engine: end (end of the playlist),
 *                           mark <id> (the mark is reached), item <id> (the play item is reached)
 *   snapshot <file.png>     writes the graphics plane to a PNG file
 *   wait <ms>               waits that long before the next command
 *   quit                    ends the player
 *
 * Usage: host.Host <disc folder> <title number>   (stubs/run.sh sets the JVM options)
 */
package host;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.event.EventManager;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Host {

    private static boolean s_started;

    /** Binds the natives, reads the disc and starts the platform on the title. */
    public static synchronized void start(File disc, int title) throws IOException {
        if (!s_started) {
            System.load(new File(System.getProperty("bdj.host.lib")).getAbsolutePath());
            s_started = true;
        }
        Disc.load(disc);
        Disc.currentTitle = title;
        BDJAppManager.startPlatform(title);
    }

    /** The player selects a title (from the host, or from an Xlet through the navigation). */
    public static void selectTitle(int title) {
        Disc.currentTitle = title;
        BDJAppManager.getInstance().startTitle(title);
    }

    /** Runs one host command; returns false for quit. */
    public static boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String cmd = words[0];
        if (cmd.equals("key")) {
            String code = words[1];
            int keyCode = code.startsWith("VK_") ? KeyEvent.class.getField(code).getInt(null)
                    : Integer.decode(code).intValue();
            EventManager.getInstance().receiveKeyEvent(KeyEvent.KEY_PRESSED, keyCode);
            EventManager.getInstance().receiveKeyEvent(KeyEvent.KEY_RELEASED, keyCode);
        } else if (cmd.equals("title")) {
            selectTitle(Integer.parseInt(words[1]));
        } else if (cmd.equals("playback")) {
            BDJMediaControlHelperNatives.hostCommand(words);
        } else if (cmd.equals("snapshot")) {
            DxHelperNatives.snapshot(new File(words[1]));
        } else if (cmd.equals("wait")) {
            Thread.sleep(Long.parseLong(words[1]));
        } else if (cmd.equals("quit")) {
            return false;
        } else if (cmd.length() > 0) {
            System.err.println("host: unknown command: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: host.Host <disc folder> <title number>");
            System.exit(2);
        }
        start(new File(args[0]), Integer.parseInt(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            try {
                if (!command(line)) {
                    break;
                }
            } catch (Exception e) {
                System.err.println("host: " + line + ": " + e);
            }
        }
        System.exit(0);
    }

    private Host() {
    }
}
