package com.dalvario.utils;

import com.alretec.reader.encrypt.Md5Util;

/**
 * Static helpers only; the class keeps no state.
 */
public class PayUtils {

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String str) {
		// Delegates to Md5Util unchanged, so null input behaves however Md5Util handles it.
		return Md5Util.md5(str);
	}
}
