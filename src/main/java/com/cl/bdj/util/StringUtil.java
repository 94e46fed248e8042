package com.cl.bdj.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class StringUtil {

    /** Splits at the delimiter; empty tokens are dropped. */
    public static String[] split(String text, char delimiter) {
        return split(text, String.valueOf(delimiter));
    }

    /** Splits at any of the delimiter characters; empty tokens are dropped. */
    public static String[] split(String text, String delimiters) {
        StringTokenizer tokens = new StringTokenizer(text, delimiters);
        String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = tokens.nextToken();
        }
        return result;
    }

    /** Uses '/' as separator, removes empty and "." segments, resolves ".." and a trailing '/'. */
    public static String makePathPretty(String path) {
        if (path == null) {
            return null;
        }
        path = path.replace('\\', '/');
        ArrayList<String> segments = new ArrayList<String>();
        for (String s : split(path, '/')) {
            if (s.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!s.equals(".")) {
                segments.add(s);
            }
        }
        StringBuilder result = new StringBuilder(path.startsWith("/") ? "/" : "");
        for (int i = 0; i < segments.size(); i++) {
            result.append(i > 0 ? "/" : "").append(segments.get(i));
        }
        return result.toString();
    }

    /** Two lower-case hex digits a byte. */
    public static String BinaryToHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** The decimal value left-padded with '0' to the width. */
    public static String toZeroPadString(long value, int width) {
        return toZeroPadString(Long.toString(value), width);
    }

    /** The text left-padded with '0' to the width. */
    public static String toZeroPadString(String text, int width) {
        StringBuilder result = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            result.append('0');
        }
        return result.append(text).toString();
    }

    private StringUtil() {
    }
}
