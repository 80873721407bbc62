/*
 * AES-encrypts a string with a key made from the raw bytes of a key string. The ciphertext is
 * Base64-encoded without line breaks and then URL-encoded so it can go into a request parameter.
 * Any failure is printed and returns an empty string instead of throwing.
 */
package com.pelvivia.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    /**
     * 加密，结果经Base64编码后再做URL编码，失败时返回空串
     */
    public static String encrypt(String sKey, String data) {
        byte[] encrypted = null;
        try {
            // AES needs a key of 16, 24 or 32 bytes; any other length makes init throw and the
            // result becomes empty.
            Key key = buildAesKey(sKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 此处使用BASE64做转码
        String result = null;
        try {
            if (encrypted != null) {
                byte[] encodes = Base64.encode(encrypted, Base64.NO_WRAP);
                result = new String(encodes);
                if (result != null) {
                    result = URLEncoder.encode(result, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? "" : result;
    }

    /**
     * 组装AES密钥
     */
    private static Key buildAesKey(String sKey) throws Exception {

        try {
            SecretKeySpec key = new SecretKeySpec(sKey.getBytes(), "AES");
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
