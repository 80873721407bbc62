package com.alretec.reader.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The reversible codec of the request "param" field: URL-safe Base64 (no padding) of the UTF-8
 * bytes, so the result can be put into a query string as it is. Plain Java, so that the server side
 * decodes with the same class.
 */
public class StringCodec {

    public static String encode(String text) {
        // Every 3 bytes become 4 characters, and a remainder of 1 or 2 bytes gives 2 or 3
        // characters with no '='. A 2-byte text gives 3 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Also takes the standard alphabet and padding; throws IllegalArgumentException on other input. */
    public static String decode(String encoded) {
        // Reverses encode: decode(encode(s)) equals s for any string.
        return new String(Base64Util.decodeBytes(encoded), StandardCharsets.UTF_8);
    }
}
