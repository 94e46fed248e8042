package org.havi.ui.event;

/** The keys of the remote control beyond HKeyCapabilities'. */
public class HRcCapabilities extends HKeyCapabilities {
    private static final int[] s_keys = {
        HRcEvent.VK_COLORED_KEY_0, HRcEvent.VK_COLORED_KEY_1, HRcEvent.VK_COLORED_KEY_2,
        HRcEvent.VK_COLORED_KEY_3, HRcEvent.VK_REWIND, HRcEvent.VK_STOP, HRcEvent.VK_PLAY,
        HRcEvent.VK_FAST_FWD, HRcEvent.VK_TRACK_PREV, HRcEvent.VK_TRACK_NEXT
    };

    protected HRcCapabilities() {
    }

    /** Platform addition: every remote-control key code (HRcEvent) the player delivers. */
    public static int[] getSupported() {
        return (int[]) s_keys.clone();
    }
}
