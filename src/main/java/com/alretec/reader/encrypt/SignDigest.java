package com.alretec.reader.encrypt;

/**
 * The digest of a signed task report (MD5 hex of the signed text).
 */
public class SignDigest {

    /**
     * Same result as Md5Util.md5, so any change to the signed text changes the digest.
     */
    public static String digest(String text) {
        return Md5Util.md5(text);
    }
}
