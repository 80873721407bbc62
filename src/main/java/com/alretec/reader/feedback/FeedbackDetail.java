/*
 * Holds one feedback entry with getters only and no setters, so its values come from whatever
 * fills the object, and any of them may be null.
 */
package com.alretec.reader.feedback;

/**
 * 一条反馈：用户写的内容、时间和客服回复（HTML）
 */
public class FeedbackDetail {
    private String content;
    private String time;
    private String reply;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getReply() {
        return reply;
    }
}
