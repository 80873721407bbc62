/*
 * Holds integer error codes and a static map from each code to user-facing message text. The map
 * is filled once by the static initializer when the class loads. Codes in the 100000 range have
 * named constants, while the 10001 to 10010 range is keyed only by literal numbers.
 */
package com.alretec.reader.util;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodes {
    public static final int CODE_100001 = 100001;
    public static final int CODE_100002 = 100002;
    public static final int CODE_100003 = 100003;
    public static final int CODE_100004 = 100004;
    public static final int CODE_100005 = 100005;
    public static final int CODE_100006 = 100006;
    public static final int CODE_100008 = 100008;
    public static final int CODE_100009 = 100009;
    /**
     * A plain mutable HashMap behind a public static field, so any caller can read or change
     * entries; looking up a code that is not put below returns null.
     */
    public static final Map<Integer, String> MESSAGES = new HashMap<>();
    public static final int NETWORK_UNSTABLE = 100000;
    public static final int STORAGE_FULL = 100007;

    static {
        MESSAGES.put(Integer.valueOf(NETWORK_UNSTABLE), "当前网络不稳定，请重新尝试！");
        MESSAGES.put(Integer.valueOf(CODE_100001), "");
        MESSAGES.put(Integer.valueOf(CODE_100002), "");
        MESSAGES.put(Integer.valueOf(CODE_100003), "");
        MESSAGES.put(Integer.valueOf(CODE_100004), "");
        MESSAGES.put(Integer.valueOf(CODE_100005), "");
        MESSAGES.put(Integer.valueOf(CODE_100006), "");
        MESSAGES.put(Integer.valueOf(STORAGE_FULL), "存储卡空间不足");
        MESSAGES.put(Integer.valueOf(CODE_100008), "");
        MESSAGES.put(Integer.valueOf(CODE_100009), "");
        // The five-digit codes below are separate keys from the six-digit ones above, so 10001 and
        // 100001 map to different entries.
        MESSAGES.put(Integer.valueOf(10001), "");
        MESSAGES.put(Integer.valueOf(10002), "");
        MESSAGES.put(Integer.valueOf(10003), "");
        MESSAGES.put(Integer.valueOf(10004), "请求方式错误");
        MESSAGES.put(Integer.valueOf(10005), "不合法的书籍");
        MESSAGES.put(Integer.valueOf(10006), "不合法的章节");
        MESSAGES.put(Integer.valueOf(10007), "不合法的内容");
        MESSAGES.put(Integer.valueOf(10008), "不合法的Acme用户");
        MESSAGES.put(Integer.valueOf(10009), "");
        MESSAGES.put(Integer.valueOf(10010), "");
    }
}
