package com.zendevan.library.bean;

/**
 * An answer of the user center. data and content hold JSON text; cookie and sessionId come from
 * the answer or, when it names none, from its Set-Cookie header.
 */
public class UserCenterResult {
    public int code;
    public String message;
    public String data;
    public String content;
    public String token;
    public String cookie;
    public String sessionId;
    public String authorization;

    @Override
    public String toString() {
        // Leaves out content, token, cookie, sessionId and authorization, so logging the result
        // does not print them.
        return "UserCenterResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
