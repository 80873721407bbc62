/*
 * Parent of the response classes, which add their own data to status and message.
 */
package com.alretec.reader.entities.response;

/**
 * 服务端返回的公共部分：status 1 表示成功
 */
public class BaseResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
