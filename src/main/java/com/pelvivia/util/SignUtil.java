package com.pelvivia.util;

import java.security.MessageDigest;

public class SignUtil {

    /** MD5 of the text as 32 lower-case hex digits ("" if MD5 is unavailable). */
    public static String digest(String text) {
        try {
            // Uses UTF-8 bytes; a null text throws and gives "".
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // Masking makes the signed byte -1 into 255, printed as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The signature of a report: the digest of the app key followed by the content. */
    public static String sign(String appKey, String content) {
        // A null key counts as empty; a null content adds the text "null".
        return digest((appKey == null ? "" : appKey) + content);
    }
}
