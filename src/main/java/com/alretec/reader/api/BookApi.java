/*
 * Builds and sends HTTP requests to the app's server for store pages, book details, comments,
 * chapters, the bookshelf, VIP areas, user data and forum endpoints. Each static method picks a
 * URL from ApiParamUtils, fills a RequestParams, usually adds an AUTHORIZATION header from the
 * UserManager singleton, and hands it with the caller's HttpCallback to HttpManager. Nothing is
 * returned, so results reach the caller only through that callback. Most methods also turn
 * ApiParamUtils.buildBaseParams() into a JSON string, sometimes with extra fields, and send it
 * encoded by StringCodec as a "param" field. The class keeps no mutable state, and two methods
 * pass straight through to ServerDiffApi.
 */
package com.alretec.reader.api;

import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.login.UserManager;
import com.km.easyhttp.HttpManager;
import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is static and the constructor sets nothing, so an instance carries no data
 * of its own.
 */
public class BookApi {

    public static final String firstAddShelfKey = "firstAddShelf";
    public static final String userAvatarKey = "userAvatar";
    public static final String phoneBindKey = "phoneBind";

    private static final String serverApiTag = "ServerApi";

    public BookApi() {}

    /**
     * Passes the tag unchanged to HttpManager.cancel and adds no logic of its own.
     */
    public static void cancelRequest(int tag) {
        HttpManager.cancel(tag);
    }

    /**
     * 精选列表
     */
    public static <T> void fetchSelectionList(HttpCallback<T> callback) {
        // Sends only the AUTHORIZATION header, with no encoded "param" field, which sets it apart
        // from most calls below; the int 3 goes unchanged to HttpManager.get.
        String apiUrl = ApiParamUtils.buildActionUrl("bookStore", "apiJingxuanPtag");
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 3, callback);
    }

    /**
     * 首页
     */
    public static <T> void fetchIndex(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("bookStore", "apiIndex");
        RequestParams params = new RequestParams();
        // The base parameter object is built fresh on each call, serialized to a JSON string and
        // encoded by StringCodec before it is attached; most of the methods below repeat this
        // step.
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 3, callback);
    }

    /**
     * 获取分类书籍列表
     */
    public static <T> void fetchCategoryBookList(boolean isPtag, String id,
                                                 String order, String vip, String over, int page, HttpCallback<T> callback) {
        String apiUrl;
        // When isPtag is false the request goes to detail/apiCategoryBookList, and when it is true
        // it goes to preference/apiPtagBookList; both receive the same five filter fields.
        if (!isPtag) {
            apiUrl = ApiParamUtils.buildActionUrl("detail", "apiCategoryBookList");
        } else {
            apiUrl = ApiParamUtils.buildActionUrl("preference", "apiPtagBookList");
        }
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("order", order);
        params.put("vip", vip);
        params.put("over", over);
        // The page number becomes text by string concatenation, so page 2 is sent as "2"; zero or
        // negative pages are sent as they are, without any check.
        params.put("page", page + "");

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 3, callback);
    }

    /**
     * 排行榜
     */
    public static <T> void fetchRank(String act, int page, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("rank", "apiRank");
        RequestParams params = new RequestParams();
        params.put("act", act);
        // This endpoint takes the page number under the key "p", while the other list calls in
        // this class use "page".
        params.put("p", "" + page);
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 3, callback);
    }

    /**
     * 获取书籍详情
     */
    public static <T> void fetchBookDetail(boolean isDetail, String id, HttpCallback<T> callback) {
        String apiUrl;
        // Appending "&id=" assumes the URL from buildActionUrl already has a query part; the id is
        // added without escaping and is also sent again as a params field. isDetail true selects
        // detail/apiIndex, and false selects publish/apiIndex.
        if (isDetail) {
            apiUrl = ApiParamUtils.buildActionUrl("detail", "apiIndex") + "&id=" + id;
        } else {
            apiUrl = ApiParamUtils.buildActionUrl("publish", "apiIndex") + "&id=" + id;
        }
        RequestParams params = new RequestParams();
        params.put("id", id);

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        // This call passes 2 to HttpManager.get, while the store list calls above pass 3.
        HttpManager.get(apiUrl, params, 2, callback);
    }

    /**
     * 获取书籍详情
     */
    public static <T> void fetchDetailByType(String bookType, String id, HttpCallback<T> callback) {
        // bookType is compared as a string literal, so a null never throws. "0" and every
        // unmatched value, null included, go to detail/apiIndex; "2" goes to publish/apiIndex and
        // "4" to comic/apiDetail. For example, bookType "3" falls through to the last branch.
        String apiUrl = "";
        if ("0".equals(bookType)) {
            apiUrl = ApiParamUtils.buildActionUrl("detail", "apiIndex") + "&id=" + id;
        } else if ("2".equals(bookType)) {
            apiUrl = ApiParamUtils.buildActionUrl("publish", "apiIndex") + "&id=" + id;
        } else if ("4".equals(bookType)) {
            apiUrl = ApiParamUtils.buildActionUrl("comic", "apiDetail") + "&id=" + id;
        } else {
            apiUrl = ApiParamUtils.buildActionUrl("detail", "apiIndex") + "&id=" + id;
        }

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 2, callback);
    }

    /**
     * Builds the query string by hand from bookType and id; the request carries no params, no
     * encoded base params and no AUTHORIZATION header.
     */
    public static <T> void recordBookClick(String bookType, String id, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("detail", "apiClick");
        apiUrl = apiUrl + "&bookType=" + bookType + "&id=" + id;
        // The cast fixes which HttpManager.get overload receives the null params.
        HttpManager.get(apiUrl, (RequestParams) null, callback);
    }

    /**
     * Takes a complete URL from the caller instead of building one, and attaches only the
     * AUTHORIZATION header.
     */
    public static <T> void fetchAuthorized(String url, HttpCallback<T> callback) {
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(url, params, callback);
    }

    /**
     * 更新用户阅读时长
     */
    public static <T> void fetchReadLength(String readLength, HttpCallback<T> callback) {
        // readLength goes inside the JSON under "data" before encoding, so it travels in the
        // encoded "param" field rather than as a field of its own.
        JSONObject jsonObject = ApiParamUtils.buildBaseParams();

        try {
            jsonObject.put("data", readLength);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String apiUrl = ApiParamUtils.buildActionUrl("data", "readLength2");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(jsonObject.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        HttpManager.get(apiUrl, params, callback);
    }

    public static <T> void fetchEntryIcon(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("version", "entryIcon");
        RequestParams params = new RequestParams();
        // The channel and inner version code from MainApplication are sent as plain fields next to
        // the encoded base params.
        params.put("channel", MainApplication.UMENG_CHANNEL);
        params.put("version", MainApplication.INNER_VERSION_CODE + "");
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取书籍评论
     */
    public static <T> void fetchComments(String bookId, int pageNum, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comment", "apiIndex");
        RequestParams params = new RequestParams();
        // The comment type is fixed to "3" here, while fetchCommentList lets the caller pass it;
        // both methods call comment/apiIndex.
        params.put("type", "3");
        params.put("tid", bookId);
        params.put("page", pageNum + "");

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * Sends a POST to comment/apiComment. The score argument is placed in "param" exactly as
     * given, without buildBaseParams or StringCodec, unlike the other "param" values in this
     * class.
     */
    public static <T> void postComment(String bookId, String content,
                                       String score, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comment", "apiComment");
        RequestParams params = new RequestParams();
        params.put("type", "3");
        params.put("id", bookId);
        params.put("comment", content);

        params.put("param", score);
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    public static <T> void fetchV2UserData(String userId, HttpCallback<T> callback) {
        // Uses the three-part buildAppUrl form with "v2" as its first part, as several user,
        // search, comic, VIP and shelf calls below also do.
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "user", "apiIndex");
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 获取个人中心
     */
    public static <T> void fetchUserIndex(HttpCallback<T> callback) {
        // Sends no AUTHORIZATION header, unlike the calls around it; only the encoded base params
        // travel with it.
        String apiUrl = ApiParamUtils.buildActionUrl("user", "apiIndex");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 获取书籍评论列表
     */
    public static <T> void fetchCommentList(String type, String tid, int pageNum, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comment", "apiIndex");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("tid", tid);
        params.put("page", pageNum + "");

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * parentId is sent under "id" and tId under "tid", so a page of replies is keyed by both the
     * parent comment and its target.
     */
    public static <T> void fetchCommentReplies(String type, String parentId,
                                               String tId, int pageNum, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comment", "apiReply");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", parentId);
        params.put("tid", tId);
        params.put("page", pageNum + "");

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取个人评论
     */
    public static <T> void fetchUserComments(int pageNum, String userId, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "user", "apiComment");
        RequestParams params = new RequestParams();
        params.put("page", pageNum + "");
        params.put("user_id", userId);

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 关注/取消关注书籍评论
     */
    public static <T> void setCommentFollow(boolean isAdd, String type, String tid, HttpCallback<T> callback) {
        String apiUrl;
        // isAdd true calls comment/follow and false calls comment/unfollow; the fields sent are
        // the same either way.
        if (isAdd) {
            apiUrl = ApiParamUtils.buildActionUrl("comment", "follow");
        } else {
            apiUrl = ApiParamUtils.buildActionUrl("comment", "unfollow");
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("tid", tid);

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 点赞/取消点赞评论
     */
    public static <T> void setCommentLike(boolean isAdd, String goodComId, String type, String tid, HttpCallback<T> callback) {
        String apiUrl;
        // isAdd chooses between comment/like and comment/unlike, and goodComId is sent under "id"
        // together with type and tid.
        if (isAdd) {
            apiUrl = ApiParamUtils.buildActionUrl("comment", "like");
        } else {
            apiUrl = ApiParamUtils.buildActionUrl("comment", "unlike");
        }
        RequestParams params = new RequestParams();
        params.put("id", goodComId);
        params.put("type", type);
        params.put("tid", tid);

        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * Sends a POST to the same endpoint as postComment. The int score is turned into text with
     * String.valueOf, so 5 becomes "5"; cId goes under "parent_id" and toUserId under "user_to".
     */
    public static <T> void postCommentScore(String bookId, int score,
                                            String cId, String content, String type, String toUserId,
                                            HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comment", "apiComment");
        RequestParams params = new RequestParams();
        params.put("id", bookId);
        params.put("score", String.valueOf(score));
        params.put("parent_id", cId);
        params.put("comment", content);
        params.put("type", type);
        params.put("user_to", toUserId);
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    public static <T> void fetchBookChapter(String bookId, String chapterId,
                                            HttpCallback<T> callback) {

        // The book and chapter ids are put inside the encoded JSON, not sent as plain fields, so
        // they reach the server only through "param".
        JSONObject jsonObject = ApiParamUtils.buildBaseParams();
        try {
            jsonObject.put("book_id", bookId);
            jsonObject.put("chapter_id", chapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiUrl = ApiParamUtils.buildActionUrl("book", "getChapter");
        RequestParams params = new RequestParams();

        params.put("param",
                StringCodec.encode(jsonObject.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 获取配置
     */
    public static <T> void fetchConfig(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("version", "config");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 2, callback);
    }

    public static <T> void fetchHotSearchWords(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("search", "hotSearchWords");
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, 2, callback);
    }

    /**
     * 搜索书籍
     */
    public static <T> void searchBooks(String searchType, String s, String page, HttpCallback<T> callback) {
        // Builds key and page params with buildKeyPageRequest. Any exception from building or
        // sending is caught and printed, so if one is thrown before HttpManager.get runs, the
        // callback hears nothing from this call.
        try {
            RequestParams params = ApiParamUtils.buildKeyPageRequest(s, page);
            params.put("search_type", searchType);
            params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
            HttpManager.get(ApiParamUtils.buildAppUrl("v2", "search", "apiSearch"), params, 2,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> void searchSuggestions(final String searchType, String key, HttpCallback<T> callback) {
        // There is no try/catch here, unlike searchBooks, so exceptions from buildSearchRequest or
        // HttpManager reach the caller.
        RequestParams params = ApiParamUtils.buildSearchRequest(key);
        params.put("search_type", searchType);
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(ApiParamUtils.buildAppUrl("v2", "search", "think"), params, 2,
                callback);
    }

    public static <T> void fetchRemote(final String jsonId, HttpCallback<T> callback) {
        // Hands jsonId and the callback straight to ServerDiffApi.postSignedTask, adding no params
        // or header here.
        ServerDiffApi.postSignedTask(jsonId, callback);
    }

    public static <T> void fetchDefault(final HttpCallback<T> callback) {
        // Passes the callback on to ServerDiffApi.postTaskCheck unchanged.
        ServerDiffApi.postTaskCheck(callback);
    }

    /**
     * 漫画首页
     */
    public static <T> void fetchComicIndex(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comic", "apiIndex");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    public static <T> void fetchComicChapters(int bookId, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildActionUrl("comic", "apiChapters");
        RequestParams params = new RequestParams();
        // The int bookId becomes text by concatenation, so 12 becomes "12"; the value -1 goes
        // unchanged to HttpManager.get.
        params.put("id", "" + bookId);
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, -1, callback);
    }

    /**
     * 获取漫画内容
     */
    public static <T> void fetchChapterContent(int bookId, String cid, String buy,
                                               HttpCallback<T> callback) {
        // The book id, chapter id and buy flag all go inside the encoded JSON; bookId 12, for
        // example, is stored as the string "12".
        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            param.put("id", "" + bookId);
            param.put("chapter_id", cid);
            param.put("do_buy", buy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiUrl = ApiParamUtils.buildAppUrl("v2", "comic", "apiChapterContent");
        RequestParams params = new RequestParams();
        params.put("param", StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, -1, callback);
    }

    /**
     * 获取多个章节内容
     */
    public static <T> void fetchChaptersContent(int bookId, String[] cids,
                                                String buy, HttpCallback<T> callback) {
        // A null or empty array returns before any request is built, so the callback is never
        // invoked for that call.
        if (null == cids || 0 == cids.length)
            return;
        StringBuilder sb = new StringBuilder();
        final int size = cids.length;
        // Joins the ids with commas and leaves no trailing comma: {"7","8","9"} becomes "7,8,9",
        // and a single id becomes just that id.
        for (int i = 0; i < size; i++) {
            sb.append(cids[i]);
            if (i != size - 1)
                sb.append(",");
        }

        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            param.put("id", "" + bookId);
            param.put("chapter_id", sb.toString());
            param.put("do_buy", buy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the two-part comic/apiChapterContent action URL, while fetchChapterContent uses the
        // v2 app URL for a single chapter.
        String url = ApiParamUtils.buildActionUrl("comic", "apiChapterContent");
        RequestParams params = new RequestParams();
        params.put("param", StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(url, params, callback);
    }

    /**
     * 下载章节
     */
    public static <T> void downloadChapters(String bookId, String cids, String buy,
                                            HttpCallback<T> callback) {
        // cids is already one string and is stored unchanged under "chapter_ids"; bookId is a
        // String here, unlike the int used by the comic calls above.
        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            param.put("id", bookId);
            param.put("chapter_ids", cids);
            param.put("do_buy", buy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiParamUtils.buildAppUrl("v2", "comic", "apiChapterDownload");
        RequestParams params = new RequestParams();
        params.put("param", StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(url, params, callback);

    }

    public static <T> void syncBookShelf(final HttpCallback<T> callback) {
        // Sends only the encoded base params, with no fields added.
        JSONObject param = ApiParamUtils.buildBaseParams();
        String apiUrl = ApiParamUtils.buildActionUrl("bookShelf", "sync");
        RequestParams params = new RequestParams();

        params.put("param",
                StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 删除书架书籍
     */
    public static <T> void deleteShelfBook(String urlId, String tushuId, String dmId,
                                           HttpCallback<T> callback) {
        // All three ids go inside the encoded JSON, and the request is a POST to the v2 bookShelf
        // delete action.
        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            param.put("url_id", urlId);
            param.put("tushu_id", tushuId);
            param.put("dm_id", dmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiUrl = ApiParamUtils.buildAppUrl("v2", "bookShelf", "delete");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    public static <T> void updateShelf(String books, HttpCallback<T> callback) {
        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            // The books string is stored under "books" exactly as the caller built it.
            param.put("books", books);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiUrl = ApiParamUtils.buildAppUrl("v2", "bookShelf", "updateShelf");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 添加书架书籍
     */
    public static <T> void addShelfBook(String dmId, HttpCallback<T> callback) {
        JSONObject param = ApiParamUtils.buildBaseParams();
        try {
            // Sends a POST to the v2 bookShelf add action, with dmId as the only field added to
            // the base params.
            param.put("dm_id", dmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiUrl = ApiParamUtils.buildAppUrl("v2", "bookShelf", "add");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(param.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    public static <T> void fetchUserInfo(final HttpCallback<T> callback) {
        // Uses the app/ajaxUserInfo action and adds no fields to the base params.
        String apiUrl = ApiParamUtils.buildActionUrl("app", "ajaxUserInfo");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, callback);
    }

    public static <T> void fetchFreeBooks(HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "vip", "apiFreeBook");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        // Sends only the base params, with no type or page, to the same endpoint that
        // fetchFreeBooksByType filters.
        HttpManager.get(apiUrl, params, 3, callback);
    }

    public static <T> void fetchFreeBooksByType(int type, int page, HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "vip", "apiFreeBook");
        RequestParams params = new RequestParams();
        // type and page are plain fields next to the encoded "param"; type 1 and page 2, for
        // example, are sent as "1" and "2".
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.put("type", type + "");
        params.put("page", page + "");
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        HttpManager.get(apiUrl, params, 3, callback);
    }

    /**
     * 获取VIP专区数据
     */
    public static <T> void fetchVipZone(final HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "vip", "apiVipZone");
        RequestParams params = new RequestParams();
        params.put("param",
                StringCodec.encode(ApiParamUtils.buildBaseParams().toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 获取开机屏信息
     */
    public static <T> void fetchScreenVersion(final HttpCallback<T> callback) {
        // Sends no AUTHORIZATION header and no encoded base params; only the version and channel
        // fields go with it.
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "version", "screen");
        RequestParams params = new RequestParams();
        params.put("version", MainApplication.INNER_VERSION_CODE + "");
        params.put("channel", MainApplication.UMENG_CHANNEL + "");
        HttpManager.get(apiUrl, params, callback);
    }

    /**
     * 设置是否隐藏书架
     */
    public static <T> void setBookshelfHidden(String isHidden, final HttpCallback<T> callback) {
        // Sends a POST whose hide value goes as a plain field exactly as passed, with no encoded
        // base params.
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "user", "apiBookshelf");
        RequestParams params = new RequestParams();

        params.put("hide", isHidden);
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        HttpManager.post(apiUrl, params, callback);
    }

    public static <T> void modifyUserInfo(String birthday, String bio, final HttpCallback<T> callback) {
        String apiUrl = ApiParamUtils.buildAppUrl("v2", "login", "modifyUserInfo");
        RequestParams params = new RequestParams();

        JSONObject jsonObject = ApiParamUtils.buildBaseParams();
        try {
            // A null or empty birthday or bio is left out, not sent blank, because
            // TextUtils.isEmpty is checked first; if both are empty, only the base params are
            // sent.
            if (!TextUtils.isEmpty(birthday)) {
                jsonObject.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(bio)) {
                jsonObject.put("bio", bio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("param",
                StringCodec.encode(jsonObject.toString()));
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());

        HttpManager.post(apiUrl, params, callback);
    }

    /**
     * 获取帖子回复列表
     */
    public static <T> void fetchPostPage(int pageNum, String postId, HttpCallback<T> callback) {
        // The page and postId are joined into the query string by hand, without escaping; page 2
        // and postId "15" give the forum post URL followed by "?page=2&postId=15".
        String apiUrl = ApiParamUtils.buildBbsUrl("post") + "?page=" + pageNum + "&postId="
                + postId;
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取话题的帖子列表
     */
    public static <T> void fetchSubjectPosts(int pageNum, String subjectId, HttpCallback<T> callback) {
        // subjectId is appended straight after the forum path and followed by "?page="; subjectId
        // "9" and page 1, for example, give the path plus "9?page=1".
        String apiUrl = ApiParamUtils.buildBbsUrl("subjectPost") + subjectId + "?page="
                + pageNum;
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取用户的帖子列表
     */
    public static <T> void fetchUserPosts(int pageNum, String userId, HttpCallback<T> callback) {
        // Follows the same path-plus-page pattern as fetchSubjectPosts, with userId as the final
        // path part.
        String apiUrl = ApiParamUtils.buildBbsUrl("userPosts") + userId + "?page="
                + pageNum;
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取关注列表
     */
    public static <T> void fetchAttentionList(int pageNum, String userId, HttpCallback<T> callback) {
        // The attention path is shared with setAttention; here userId and the page are appended to
        // read a list.
        String apiUrl = ApiParamUtils.buildBbsUrl("attention") + userId + "?page="
                + pageNum;
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 获取粉丝列表
     */
    public static <T> void fetchFollowerList(int pageNum, String userId, HttpCallback<T> callback) {
        // Builds the follower list URL the same way, with userId in the path and the page in the
        // query.
        String apiUrl = ApiParamUtils.buildBbsUrl("follower") + userId + "?page=" + pageNum;
        RequestParams params = new RequestParams();
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.get(apiUrl, params, 1, callback);
    }

    /**
     * 关注/取消关注用户
     */
    public static <T> void setAttention(boolean isAdd, String userid, HttpCallback<T> callback) {
        // When isAdd is true, the request POSTs to the base attention URL with "userid" in the
        // body. When it is false, userid is appended to the path and "_method"="delete" is sent,
        // so the removal is still a POST and carries its method as a field.
        String apiUrl = ApiParamUtils.buildBbsUrl("attention");
        RequestParams params = new RequestParams();
        if (isAdd) {
            params.put("userid", userid);
        } else {
            apiUrl += userid;
            params.put("_method", "delete");
        }
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    /**
     * 点赞帖子
     */
    public static <T> void likePost(String postId, HttpCallback<T> callback) {
        // postId is sent in the POST body, not in the URL as fetchPostPage does.
        String apiUrl = ApiParamUtils.buildBbsUrl("postLike");
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }

    /**
     * 删除帖子
     */
    public static <T> void deletePost(String postId, String subjectId, HttpCallback<T> callback) {
        // postId is appended to the post path, and the delete is sent as a POST with
        // "_method"="delete" plus subjectId.
        String apiUrl = ApiParamUtils.buildBbsUrl("post") + postId;
        RequestParams params = new RequestParams();
        params.put("subjectId", subjectId);
        params.put("_method", "delete");
        params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        HttpManager.post(apiUrl, params, callback);
    }
}
