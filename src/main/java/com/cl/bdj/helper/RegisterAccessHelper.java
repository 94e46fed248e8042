package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/** The player's status registers (PSRs), read through the natives. */
public final class RegisterAccessHelper {

    private static final int PSR_DISPLAY_CAPABILITY = 23;
    private static final int PSR_PLAYER_PROFILE_VERSION = 31;

    public static int getPSR(int number) {
        final long ctx = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            return pGetPSR(ctx, number);
        }
    }

    /** The player version (lower 16 bits of PSR 31), e.g. 0x0240. */
    public static int getPlayerVersion() {
        return getPSR(PSR_PLAYER_PROFILE_VERSION) & 0xFFFF;
    }

    /** Non-zero when the display can show stereoscopic video (PSR 23 bit 0). */
    public static int getStereoScopicDisplayCap() {
        return getPSR(PSR_DISPLAY_CAPABILITY) & 0x1;
    }

    private static native int pGetPSR(long ctx, int number);

    private RegisterAccessHelper() {
    }
}
