package com.cl.bdj.helper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's settings (its registry), read once through CUtil. Until the player's natives are
 * there (for instance during class initialisation before the host binds them) every setting
 * reads as 0.
 */
public final class RegistryHelper {

    private static final ConcurrentHashMap<String, Integer> s_values = new ConcurrentHashMap<String, Integer>();

    private static int get(String name) {
        Integer value = s_values.get(name);
        if (value == null) {
            try {
                value = Integer.valueOf(CUtil.getRegistryInt(name, 0));
            } catch (Throwable notBound) {
                return 0;
            }
            s_values.put(name, value);
        }
        return value.intValue();
    }

    public static boolean isTraceAppManager() { return get("TraceAppManager") != 0; }
    public static boolean isDebugGEM100() { return get("DebugGEM100") != 0; }
    public static boolean isDebugLogEnabled() { return get("DebugLogEnabled") != 0; }
    public static boolean isDebugViewOutput() { return get("DebugViewOutput") != 0; }
    public static boolean isFileOutput() { return get("FileOutput") != 0; }
    public static boolean isLogBDFeature() { return get("LogBDFeature") != 0; }
    public static boolean isEnableEventQueueWatch() { return get("EnableEventQueueWatch") != 0; }
    public static boolean isTraceIxcRegistry() { return get("TraceIxcRegistry") != 0; }
    public static boolean isTraceListener() { return get("TraceListener") != 0; }
    public static boolean isTraceSecurityManager() { return get("TraceSecurityManager") != 0; }
    public static boolean isTraceVFSManager() { return get("TraceVFSManager") != 0; }
    public static boolean isIgnoreSecurity() { return get("IgnoreSecurity") != 0; }
    public static boolean isUseComboDec() { return get("UseComboDec") != 0; }
    public static boolean isDumpBDJMediaEvent() { return get("DumpBDJMediaEvent") != 0; }
    public static boolean isDumpFAACommand() { return get("DumpFAACommand") != 0; }
    public static boolean isDumpGraphicCommand() { return get("DumpGraphicCommand") != 0; }

    /** Trace level of the media commands (0 off). */
    public static int isDumpBDJMediaCommand() { return get("DumpBDJMediaCommand"); }

    /** Trace level of the playlist player (0 off). */
    public static int getTraceModeOfPlayListPlayer() { return get("TraceModeOfPlayListPlayer"); }

    private RegistryHelper() {
    }
}
