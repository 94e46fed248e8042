package com.cl.bdj.media;

import com.cl.bdj.util.BDJTrace;

/** The playback engine's HRESULT-like results: negative is a failure. */
public final class MediaErrorHandler {

    public static boolean isSucceeded(int result) {
        return result >= 0;
    }

    /** Traces a failed result with the method that got it. */
    public static void errorTrace(int result) {
        if (!isSucceeded(result)) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            BDJTrace.error("media engine failure 0x" + Integer.toHexString(result)
                    + (stack.length > 1 ? " in " + stack[1] : ""));
        }
    }

    private MediaErrorHandler() {
    }
}
