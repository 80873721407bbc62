/*
 * Builds forum request URLs from ApiParamUtils.buildBbsUrl plus ids and page numbers, and sends
 * them through RequestManager with the caller's HttpCallback.
 */
package com.alretec.reader.api;

import com.km.easyhttp.RequestManager;
import com.km.easyhttp.callback.HttpCallback;

public class ForumApi
{

    private static final String serviceName = "BBSServerApi";

    public static void cancel(int id)
    {
        RequestManager.cancel(id);
    }

    public static <T> void loadPosts(int page, String subjectId, HttpCallback<T> caller)
    {
        RequestManager.get(ApiParamUtils.buildBbsUrl("post") + "?page=" + page + "&subjectId=" + subjectId, null, 1, caller);
    }

    public static <T> void loadSubjectPosts(int page, String subjectId, HttpCallback<T> caller)
    {
        // subjectId is appended straight after the base path with no separator inserted between
        // them; the same pattern holds for the uid-based loaders below.
        RequestManager.get(ApiParamUtils.buildBbsUrl("subjectPost") + subjectId + "?page=" + page, null, 1, caller);
    }

    public static <T> void loadUserPosts(int page, String uid, HttpCallback<T> caller)
    {
        RequestManager.get(ApiParamUtils.buildBbsUrl("userPosts") + uid + "?page=" + page, null, 1, caller);
    }

    public static <T> void loadAttentionList(int page, String uid, HttpCallback<T> caller)
    {
        RequestManager.get(ApiParamUtils.buildBbsUrl("attention") + uid + "?page=" + page, null, 1, caller);
    }

    public static <T> void loadFollowers(int page, String uid, HttpCallback<T> caller)
    {
        RequestManager.get(ApiParamUtils.buildBbsUrl("follower") + uid + "?page=" + page, null, 1, caller);
    }

    /**
     * Following a user is a POST with the user id in the query string and null passed as the body
     * argument.
     */
    public static <T> void followUser(String uid, HttpCallback<T> caller)
    {
        RequestManager.post(ApiParamUtils.buildBbsUrl("attention") + "?userid=" + uid, null, caller);
    }

    public static <T> void loadAttention(String uid, HttpCallback<T> caller)
    {
        // Uses the same attention path as followUser, but as a GET with the id in the path instead
        // of the query.
        RequestManager.get(ApiParamUtils.buildBbsUrl("attention") + uid, null, 1, caller);
    }

    public static <T> void likePost(String postId, HttpCallback<T> caller)
    {
        RequestManager.post(ApiParamUtils.buildBbsUrl("postLike") + "?postId=" + postId, null, caller);
    }

    public static <T> void loadPost(String postId, String subjectId, HttpCallback<T> caller)
    {
        // Unlike the other loaders this one uses POST, with postId in the path and subjectId in
        // the query.
        RequestManager.post(ApiParamUtils.buildBbsUrl("post") + postId + "?subjectId=" + subjectId, null, caller);
    }
}
