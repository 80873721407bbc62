package com.alretec.reader.codec;

import java.nio.charset.Charset;
import java.util.Base64;

public class Base64Util {

    /** Decodes Base64 in either alphabet (standard or URL-safe), padded or not, e.g. a JWT part. */
    public static String decode(String b64, String charset) {
        // An unknown charset name throws from Charset.forName.
        return new String(decodeBytes(b64), Charset.forName(charset));
    }

    static byte[] decodeBytes(String b64) {
        // Mapping '+' and '/' to '-' and '_' lets the URL decoder take both alphabets; "a+/b"
        // becomes "a-_b".
        String s = b64.trim().replace('+', '-').replace('/', '_');
        int end = s.length();
        // Trailing '=' is stripped so padded and unpadded input both decode; "ab==" is decoded as
        // "ab".
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        return Base64.getUrlDecoder().decode(s.substring(0, end));
    }
}
