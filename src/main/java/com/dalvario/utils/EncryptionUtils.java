/*
 * Turns a string into unwrapped Base64 after mixing its bytes with a key digest. The one-argument
 * form uses the HASH key.
 */
package com.dalvario.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class EncryptionUtils {
	public static final String HASH = "";

	public static String strCode(String str) {
		return strCode(HASH,str);
	}
	
	public static String strCode(String hash, String str) {
		hash = PayUtils.getMD5(hash);
    	// getBytes uses the platform default charset, so the output depends on that charset.
    	byte[] strs = str.getBytes();
		byte[] strCode;
		int i, j;
		j = hash.length();
		int len = strs.length;
		strCode = new byte[strs.length];
		// XOR each byte with the MD5 of the key, repeating the key as needed
		for (i = 0; i < len; i++) {
			int o = i % j;
			// The key index wraps around: if the digest has 32 characters, byte 33 uses character
			// 1.
			strCode[i] = (byte) (strs[i] ^ hash.charAt(o));
		}
		// Stays null if the UTF-8 charset is reported as unsupported.
		String result = null;
		try {
			result = new String(Base64.encode(strCode, Base64.NO_WRAP),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
