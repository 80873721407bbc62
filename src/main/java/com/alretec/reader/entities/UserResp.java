/*
 * Wraps the user-sync reply with status, message and User data; it has the same shape as
 * BaseResponse but does not extend it.
 */
package com.alretec.reader.entities;

/**
 * 自动注册/同步用户信息接口的返回
 */
public class UserResp {
    private int status;
    private String message;
    private User data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User getData() {
        return data;
    }
}
