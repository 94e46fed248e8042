package org.bluray.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.davic.net.InvalidLocatorException;
import org.junit.Test;

/** The "bd://" locator rules the players and the SI rest on. */
public class BDLocatorTest {

    @Test
    public void partsOfAValidLocator() throws Exception {
        BDLocator l = new BDLocator("bd://0123456789abcdef0123456789ABCDEF.1A.PLAYLIST:00010.ITEM:2.MARK:3.V1:001&A1:2&P:12");
        assertEquals(0x1a, l.getTitleNumber());
        assertEquals(10, l.getPlayListId());
        assertEquals(2, l.getPlayItemId());
        assertEquals(3, l.getMarkId());
        assertTrue(l.isPlayListItem());
        assertEquals(1, l.getPrimaryVideoStreamNumber());
        assertEquals(2, l.getPrimaryAudioStreamNumber());
        assertEquals(12, l.getPGTextStreamNumber());
        assertEquals(-1, l.getSecondaryAudioStreamNumber());
        assertArrayEquals(new String[] { "V1:001", "A1:2", "P:12" }, l.getComponentTags());

        BDLocator title = new BDLocator("bd://FFFF");
        assertEquals(0xFFFF, title.getTitleNumber());
        assertEquals(-1, title.getPlayListId());
        assertFalse(title.isPlayListItem());
        assertNull(title.getComponentTags());
        assertTrue(new BDLocator("bd://JAR:00001").isJarFileItem());
        assertEquals(0x1f, new BDLocator("bd://SOUND:1f").getSoundId());
        assertEquals(new BDLocator("bd://1.PLAYLIST:00001"), new BDLocator("bd://1.PLAYLIST:00001"));
    }

    @Test
    public void invalidLocatorsAreRefused() {
        String[] bad = { null, "bd://", "dvb://1.2.3", "bd://1.PLAYLIST:1x", "bd://1.ITEM:1", "bd://1.PLAYLIST:1.V1",
                "bd://1.PLAYLIST:1.A1:x", "bd://1.JAR:1.PLAYLIST:1", "bd://1.SOUND:1", "bd://12345" };
        for (String s : bad) {
            try {
                new BDLocator(s);
                fail(s);
            } catch (InvalidLocatorException expected) {
            }
        }
    }
}
