/*
 * Host stand-in for the natives of com.cl.bdj.helper.RegisterAccessHelper: the player's status
 * registers (PSRs). A value written (by the stand-in's playback engine, through setPSR) is the
 * value read back. Initial values: PSR 13 parental level 255 (no limit), 16-18 language "eng",
 * 19 country "us", 20 region A, 31 player profile 2 version 0x0240; the others 0.
 */
package host;

public final class RegisterAccessHelperNatives {

    private static final int[] s_psr = new int[128];

    static {
        int eng = ('e' << 16) | ('n' << 8) | 'g';
        s_psr[13] = 255;
        s_psr[16] = eng;
        s_psr[17] = eng;
        s_psr[18] = eng;
        s_psr[19] = ('u' << 8) | 's';
        s_psr[20] = 0x1;
        s_psr[31] = 0x00030240;
    }

    private RegisterAccessHelperNatives() {
    }

    public static synchronized int pGetPSR(long ctx, int number) {
        return number >= 0 && number < s_psr.length ? s_psr[number] : -1;
    }

    /** For the other parts of the stand-in that change a register. */
    public static synchronized void setPSR(int number, int value) {
        if (number >= 0 && number < s_psr.length) {
            s_psr[number] = value;
        }
    }
}
