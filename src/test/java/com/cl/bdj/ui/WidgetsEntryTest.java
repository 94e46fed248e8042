package com.cl.bdj.ui;

import static com.cl.bdj.ui.Widgets.ENTRY;
import static com.cl.bdj.ui.Widgets.WHITE;
import static com.cl.bdj.ui.Widgets.keys;
import static com.cl.bdj.ui.Widgets.seen;
import static com.cl.bdj.ui.Widgets.unseen;

import host.TestDisc;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J5: the HSinglelineEntry of src/test/xlets/widgets-keys (built empty, at most 8 characters,
 * white text on black) has the focus, so it is in edit mode: remote keys type into it and edit
 * the text at the caret; its HTextListener prints each change with the text and the caret.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetsEntryTest {
    private static final Rectangle TEXT = new Rectangle(ENTRY.x + 2, ENTRY.y + 2, ENTRY.width - 4, ENTRY.height - 4);

    @BeforeClass
    public static void start() throws Exception {
        Widgets.start("entry");
        TestDisc.await("entry start 'null' 0", 5000); // focus gained: edit mode
    }

    /** Typed keys go into the text; the listener sees each change and the next snapshot shows the text. */
    @Test
    public void j5KeysTypeIntoTheEntry() throws Exception {
        Plane.until(p -> ink(p) == 0 ? null : "text shown in the empty entry");
        keys("VK_H");
        seen("entry text 'h' 0", "entry caret 'h' 1");
        final int h = ink(Plane.until(p -> ink(p) > 0 ? null : "no text shown"));
        keys("VK_I");
        seen("entry text 'hi' 1", "entry caret 'hi' 2");
        Plane.until(p -> ink(p) > h ? null : "'hi' not shown");
    }

    /** Editing keys act at the caret; a caret that cannot move sends no event; ENTER ends and starts edit mode. */
    @Test
    public void keysEditAtTheCaret() throws Exception {
        keys("VK_LEFT", "VK_A");
        seen("entry caret 'hi' 1", "entry text 'hai' 1", "entry caret 'hai' 2");
        keys("VK_BACK_SPACE", "VK_HOME");
        seen("entry text 'hi' 1", "entry caret 'hi' 0");
        keys("VK_LEFT");
        unseen("entry caret");
        keys("VK_DELETE", "VK_END");
        seen("entry text 'i' 0", "entry caret 'i' 1");
        keys("VK_RIGHT");
        unseen("entry caret");
        keys("VK_ENTER", "VK_B"); // not in edit mode: no typing
        seen("entry end 'i' 1");
        unseen("entry text");
        keys("VK_ENTER", "VK_B");
        seen("entry start 'i' 1", "entry text 'ib' 1");
    }

    /** At most 8 characters: a longer text is cut, a ninth typed character refused; the echo char hides the text. */
    @Test
    public void maxCharsAndEchoChar() throws Exception {
        int[] before = changed(null);
        keys("406"); // the Xlet sets "0123456789AB"
        seen("entry text '01234567'", "entry caret '01234567' 8");
        int[] plain = changed(before);
        keys("VK_X");
        unseen("entry text");
        keys("405"); // echo char '*'
        final int[] echo = changed(plain);
        keys("VK_BACK_SPACE", "VK_Z");
        seen("entry text '0123456z' 7");
        Plane.until(p -> Arrays.equals(Widgets.pixels(p, TEXT), echo) ? null : "'0123456z' not shown as '********'");
    }

    /** The entry's pixels once they differ from these (if any) and are the same in two snapshots. */
    private static int[] changed(final int[] before) throws Exception {
        final int[][] last = { before };
        Plane.until(p -> {
            int[] now = Widgets.pixels(p, TEXT);
            boolean done = !Arrays.equals(now, before) && Arrays.equals(now, last[0]);
            last[0] = now;
            return done ? null : "entry unchanged";
        });
        return last[0];
    }

    /** How many text (white) pixels the entry shows inside its border. */
    private static int ink(BufferedImage p) {
        int n = 0;
        for (int c : Widgets.pixels(p, TEXT)) {
            n += c == WHITE ? 1 : 0;
        }
        return n;
    }
}
