package com.cl.bdj.util;

/** Assertions of the platform: a failed one is traced with its stack, and the caller goes on. */
public final class BDJAssert {

    public static void doAssert(boolean condition) {
        doAssert(condition, "");
    }

    public static void doAssert(boolean condition, String message) {
        if (!condition) {
            BDJTrace.error("assertion failed: " + message);
            BDJTrace.printStack(new Throwable().getStackTrace());
        }
    }

    private BDJAssert() {
    }
}
