package com.zendevan.library.util;

import com.alretec.reader.encrypt.Md5Util;

/**
 * Encodes a password as its lower-case hex MD5 digest.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        // Null stays null. The same password always gives the same digest string.
        return password == null ? null : Md5Util.md5(password);
    }
}
