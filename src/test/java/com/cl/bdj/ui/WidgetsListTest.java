package com.cl.bdj.ui;

import static com.cl.bdj.ui.Widgets.BG;
import static com.cl.bdj.ui.Widgets.LIST;
import static com.cl.bdj.ui.Widgets.WHITE;
import static com.cl.bdj.ui.Widgets.keys;
import static com.cl.bdj.ui.Widgets.seen;
import static com.cl.bdj.ui.Widgets.unseen;

import host.TestDisc;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J4: the focused HListGroup of src/test/xlets/widgets-keys ("Item 0".."Item 9", six shown at once)
 * takes the remote keys: UP/DOWN move its current item, ENTER toggles the current item's selection;
 * its HItemListener prints the events, its look frames the current item and shades the selected ones.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetsListTest {

    @BeforeClass
    public static void start() throws Exception {
        Widgets.start("list");
        TestDisc.await("focus gained list", 5000);
        seen("list toggled without a current item");
    }

    /** Keys move the current item and select it; the events and the look follow. */
    @Test
    public void j4KeysMoveTheCurrentItemAndSelectIt() throws Exception {
        Widgets.focusShown("list");
        keys("VK_DOWN"); // no current item yet: the first becomes current
        seen("list current Item 0");
        keys("VK_DOWN", "VK_DOWN", "VK_ENTER");
        seen("list current Item 2", "list selected Item 2");
        slots("current 2 selected [2]");
    }

    /** Single selection replaces the selected item; multi-selection adds, toggles off, and keeps the first when ended. */
    @Test
    public void selectionRules() throws Exception {
        keys("VK_DOWN", "VK_ENTER");
        seen("list selected Item 3");
        slots("current 3 selected [3]");
        keys("404", "VK_DOWN", "VK_DOWN", "VK_ENTER"); // multi-selection on
        seen("action green", "list selected Item 5");
        unseen("list (cleared|selection cleared)");
        slots("current 5 selected [3, 5]");
        keys("VK_UP", "VK_UP", "VK_ENTER"); // toggles Item 3 off
        seen("list cleared Item 3");
        slots("current 3 selected [5]");
        keys("VK_ENTER", "404"); // Item 3 again, then multi-selection off: only the first (5) stays
        seen("list selected Item 3", "list cleared Item 3");
        slots("current 3 selected [5]");
    }

    /** The current item is kept in view: moving past the last shown item scrolls the list. */
    @Test
    public void viewFollowsTheCurrentItem() throws Exception {
        keys("VK_DOWN", "VK_DOWN", "VK_DOWN", "VK_DOWN", "VK_DOWN");
        seen("list current Item 8");
        slots("current 5 selected [2]"); // shown from Item 3: Item 8 in the last slot, Item 5 selected in slot 2
        keys("VK_DOWN", "VK_DOWN"); // the last item, then no further
        seen("list current Item 9");
        unseen("focus");
    }

    /** An inserted item leaves the selected item selected; the look paints a list changed while it paints. */
    @Test
    public void whenAnItemIsInsertedTheSelectionStays() throws Exception {
        keys("VK_F2");
        seen("list selection Item 5", "list painted 10");
    }

    /**
     * The list's slots from its pixels: the current one is framed in white (found on the column inside
     * the list's border), a selected one is shaded; slots are counted from the top one shown.
     */
    private static void slots(String expected) throws Exception {
        Plane.until(p -> {
            String s = slots(p);
            return s.equals(expected) ? null : "list shows " + s + ", not " + expected;
        });
    }

    private static String slots(BufferedImage p) {
        int x = LIST.x + 2, top = LIST.y + 2 + 14, bottom = LIST.y + LIST.height - 16; // inside border and arrows
        int start = -1, end = -1;
        for (int y = top; y < bottom; y++) {
            if (p.getRGB(x, y) == WHITE) {
                if (start < 0) {
                    start = y;
                }
                end = y;
            }
        }
        if (start < 0) {
            return "no current item";
        }
        int extent = end - start + 1;
        String selected = "";
        for (int i = 0; top + (i + 1) * extent <= bottom; i++) {
            if (p.getRGB(x + 1, top + i * extent + extent / 2) != BG) {
                selected += (selected.isEmpty() ? "" : ", ") + i;
            }
        }
        return "current " + (start - top) / extent + " selected [" + selected + "]";
    }
}
