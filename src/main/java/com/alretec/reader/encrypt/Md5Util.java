/*
 * Computes MD5 of UTF-8 text or of a file's bytes; both paths take a fresh digest from newDigest
 * and end in toHex.
 */
package com.alretec.reader.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class Md5Util {

    /**
     * Encoding as UTF-8 keeps the result independent of the platform charset; a null text throws
     * NullPointerException.
     */
    public static String md5(String text) {
        MessageDigest md = newDigest();
        return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The file's MD5, or "" when it cannot be read. */
    public static String fileMd5(File file) {
        MessageDigest md = newDigest();
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            // Reads 8 KB at a time and stops once read reports end of stream with -1.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return toHex(md.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so the checked exception is turned into an
            // unchecked one instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first; masking with 0xf drops the sign
            // bits, so byte -1 (0xff) yields "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
