package com.cl.bdj.util;

import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;

/**
 * Trace output of the platform. When the settings ask for debug-view or file output, every line
 * goes to the player's debug output (CUtil.outputDebugString); otherwise only errors are written,
 * to standard error.
 */
public final class BDJTrace {

    public static void info(String message) {
        output("[BDJ] ", message);
    }

    public static void trace(String message) {
        output("[BDJ trace] ", message);
    }

    public static void error(String message) {
        output("[BDJ error] ", message);
    }

    public static void printStack(StackTraceElement[] stack) {
        StringBuilder text = new StringBuilder("stack:");
        for (int i = 0; stack != null && i < stack.length; i++) {
            text.append("\n\tat ").append(stack[i]);
        }
        output("[BDJ error] ", text.toString());
    }

    private static void output(String level, String message) {
        if (RegistryHelper.isDebugViewOutput() || RegistryHelper.isFileOutput()) {
            CUtil.outputDebugString(level + message);
        } else if (level.endsWith("error] ")) {
            System.err.println(level + message);
        }
    }

    private BDJTrace() {
    }
}
