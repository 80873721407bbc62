package com.alretec.reader.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        // Whitespace-only text is not empty.
        return s == null || s.length() == 0;
    }

    /** Whether text contains part; false for a null text. */
    public static boolean contains(String part, String text) {
        // The part comes first. A null on either side gives false.
        return text != null && part != null && text.contains(part);
    }

    /** The decimal value of s, or def when s is null or not a number. */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // Trims first, so " 42 " gives 42. Values beyond int range, like "2147483648", give
            // def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(String s, int def) { return parseInt(s, def); }
}
