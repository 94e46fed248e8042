package com.cl.bdj.ui;

import static com.cl.bdj.ui.Widgets.focusShown;
import static com.cl.bdj.ui.Widgets.keys;
import static com.cl.bdj.ui.Widgets.seen;
import static com.cl.bdj.ui.Widgets.unseen;

import host.TestDisc;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J6 and J3's shortcut keys: remote keys from the host reach the focused component of the scene
 * of src/test/xlets/widgets-keys (the list first); keys with a move set (setFocusTraversal, setMove)
 * move the focus, which the HFocusListeners and the focus borders on the plane show; the scene's
 * shortcut keys fire their HActionables.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetsKeysTest {

    @BeforeClass
    public static void start() throws Exception {
        Widgets.start("list");
        TestDisc.await("focus gained list", 5000);
    }

    /** A key goes to the focused list; UP at its top moves the focus to the entry above, which then gets the keys. */
    @Test
    public void j6KeysGoToTheFocusAndMoveIt() throws Exception {
        focusShown("list");
        keys("VK_DOWN");
        seen("list current Item 0");
        unseen("focus");
        keys("VK_UP");
        seen("focus lost list", "focus gained entry", "entry start");
        focusShown("entry");
        keys("VK_7"); // to the entry now: as HKeyEvents to its HKeyListener, then typed
        seen("entry key pressed 55 HKeyEvent", "entry key typed 7", "entry text '7'");
    }

    /**
     * Moves go only along the moves set and not while the entry edits; a disabled widget takes the
     * focus but ignores keys, and the focus can leave it.
     */
    @Test
    public void navigationRules() throws Exception {
        keys("VK_RIGHT", "VK_DOWN"); // in edit mode: the entry keeps them
        unseen("focus");
        keys("VK_ENTER", "VK_RIGHT");
        seen("entry end", "focus lost entry", "focus gained off");
        focusShown("off");
        keys("VK_A", "VK_ENTER", "VK_BACK_SPACE", "VK_UP", "VK_DOWN"); // disabled; no move UP or DOWN
        unseen("off (start|text|caret)");
        unseen("focus");
        keys("VK_LEFT");
        seen("focus lost off", "focus gained entry", "entry start");
        keys("VK_ENTER", "VK_DOWN");
        seen("focus gained list");
        focusShown("list");
    }

    /** A shortcut key fires its HActionable wherever the focus is in the scene, until the scene turns them off. */
    @Test
    public void shortcutKeys() throws Exception {
        keys("403");
        seen("action red");
        unseen("list current");
        keys("VK_F1", "403");
        seen("action off");
        unseen("action red");
    }
}
