package com.alretec.reader.encrypt;

/**
 * Keys derived from a text: the download table's url key, cover file names and zip passwords.
 */
public class KeyUtils {

    /**
     * The same text always gives the same 32-character lower-case hex key.
     */
    public static String generateKey(String text) {
        return Md5Util.md5(text);
    }

    /**
     * Identical to generateKey.
     */
    public static String encode(String text) {
        return generateKey(text);
    }
}
