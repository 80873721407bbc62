package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The community: book and comic comments, replies, likes and book follows (app API c=comment), a
 * user's own comments (app=v2 c=user a=apiComment), topic comments and the topic page, the forum
 * (/bbsapi/: posts, post likes, followers and followed users) and feedback with its replies
 * (c=version a=feedback / userNotification). Everything lives in community.json and changes there
 * for the run. A comment is {id, type, tid, passid, score, content, time, likes, liked_by,
 * parent_id, user_to, title}; tid is the id the app lists the book under (a web book's url_id, a
 * publish book's or comic's id, a topic's id).
 */
public class CommunityRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.app("comment", "apiIndex", CommunityRoutes::comments);
        r.app("comment", "apiReply", CommunityRoutes::replies);
        r.app("comment", "apiComment", CommunityRoutes::postComment);
        r.app("comment", "like", req -> like(req, true));
        r.app("comment", "unlike", req -> like(req, false));
        r.app("comment", "follow", req -> follow(req, true));
        r.app("comment", "unfollow", req -> follow(req, false));
        r.app("v2", "user", "apiComment", CommunityRoutes::userComments);
        r.app("version", "feedback", CommunityRoutes::feedback);
        r.app("version", "userNotification", CommunityRoutes::feedbackReplies);
        r.path("/event/topic/", CommunityRoutes::topicPage);
        r.path("/bbsapi/post/", CommunityRoutes::posts);
        r.path("/bbsapi/postLike/", CommunityRoutes::likePost);
        r.path("/bbsapi/follower/", req -> people(req, "/bbsapi/follower/", 1, 0));
        r.path("/bbsapi/attention/", req -> people(req, "/bbsapi/attention/", 0, 1));
    }

    static JsonObject store(StubRequest req) {
        return req.data().file("community");
    }

    static int pageSize(StubRequest req) {
        return store(req).get("page_size").getAsInt();
    }

    /** The caller when it is a real (not auto-registered) user, else null. */
    static JsonObject member(StubRequest req) {
        JsonObject u = req.user();
        return u == null || intOf(u, "is_auto_register") == 1 ? null : u;
    }

    static int intOf(JsonObject o, String field) {
        return o != null && o.has(field) ? o.get(field).getAsInt() : 0;
    }

    static String textOf(JsonObject o, String field) {
        return o != null && o.has(field) ? o.get(field).getAsString() : "";
    }

    static int passid(JsonObject user) {
        return user == null ? 0 : user.get("passid").getAsInt();
    }

    /** A forum person of community.json or an app user: {name, avatar, vip, expLv, honourTitleId, bio}. */
    static JsonObject person(StubRequest req, int passid) {
        JsonObject p = StubData.byId(store(req).getAsJsonArray("people"), "passid", passid);
        JsonObject out = new JsonObject();
        out.addProperty("passid", passid);
        if (p != null) {
            for (String f : new String[]{"name", "vip", "expLv", "honourTitleId", "bio"}) {
                out.add(f, p.get(f));
            }
        } else {
            JsonObject u = req.data().userByPassid(passid);
            out.addProperty("name", textOf(u, "nickname"));
            out.addProperty("vip", intOf(u, "vip_status"));
            out.addProperty("expLv", intOf(u, "exp") / 100);
            out.addProperty("honourTitleId", "");
            out.addProperty("bio", textOf(u, "bio"));
        }
        out.addProperty("avatar", req.data().base() + "files/cover.png");
        return out;
    }

    /** The book or comic a comment of this type is about, or null (type 3 is a topic, see {@link #topic}). */
    static JsonObject book(StubRequest req, String type, String tid) {
        if (tid == null) {
            return null;
        }
        JsonArray list = "4".equals(type) ? req.data().comics() : req.data().books();
        for (JsonElement e : list) {
            JsonObject b = e.getAsJsonObject();
            String bookType = b.has("BookType") ? b.get("BookType").getAsString() : "";
            String listId = "0".equals(type) ? b.get("url_id").getAsString() : b.get("id").getAsString();
            if (bookType.equals(type) && listId.equals(tid)) {
                return b;
            }
        }
        return null;
    }

    static JsonObject topic(StubRequest req, String tid) {
        int id;
        try {
            id = Integer.parseInt(tid);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        return StubData.byId(store(req).getAsJsonArray("topics"), "id", id);
    }

    static boolean exists(StubRequest req, String type, String tid) {
        return "3".equals(type) ? topic(req, tid) != null : book(req, type, tid) != null;
    }

    // ---- comments

    static List<JsonObject> select(StubRequest req, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store(req).getAsJsonArray("comments")) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> a.get("time").equals(b.get("time")) ? Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt())
                : Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return out;
    }

    static String parent(JsonObject c) {
        return c.has("parent_id") ? c.get("parent_id").getAsString() : "";
    }

    static List<JsonObject> topLevel(StubRequest req, String type, String tid) {
        return select(req, c -> c.get("type").getAsString().equals(type) && c.get("tid").getAsString().equals(tid)
                && parent(c).isEmpty());
    }

    static List<JsonObject> repliesOf(StubRequest req, String id) {
        return select(req, c -> parent(c).equals(id));
    }

    static JsonArray likedBy(JsonObject o) {
        return StubData.array(o, "liked_by");
    }

    /** A comment as the lists send it (CommentToBook, with commentTitle and expLv for topics). */
    static JsonObject commentOut(StubRequest req, JsonObject c, int viewer) {
        JsonObject p = person(req, c.get("passid").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsString());
        o.addProperty("passid", c.get("passid").getAsInt());
        o.add("userAvatar", p.get("avatar"));
        o.add("userName", p.get("name"));
        o.addProperty("isVip", p.get("vip").getAsInt() == 1);
        o.add("expLv", p.get("expLv"));
        o.add("honourTitleId", p.get("honourTitleId"));
        o.addProperty("isHot", c.get("likes").getAsInt() >= 5);
        o.addProperty("isLiked", likedBy(c).contains(new JsonPrimitive(viewer)));
        o.add("likedCount", c.get("likes"));
        o.addProperty("replyCount", repliesOf(req, c.get("id").getAsString()).size());
        o.add("commentTime", c.get("time"));
        o.add("commentContent", c.get("content"));
        o.addProperty("commentTitle", c.has("title") ? c.get("title").getAsString() : "");
        o.addProperty("replyTo", c.has("user_to") ? c.get("user_to").getAsString() : "");
        return o;
    }

    /** Page `page` (1-based) of the list, and {pageCount, total} put into out. */
    static <T> List<T> page(List<T> all, int page, int size, JsonObject out, String pageCountName) {
        out.addProperty(pageCountName, (all.size() + size - 1) / size);
        out.addProperty("total", all.size());
        int from = Math.max(page - 1, 0) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    /** The 10-point score: the mean of the reviews' scores, one decimal; "0" with none. */
    static String score(StubRequest req, String type, String tid) {
        int sum = 0, n = 0;
        for (JsonObject c : topLevel(req, type, tid)) {
            if (c.has("score") && c.get("score").getAsInt() > 0) {
                sum += c.get("score").getAsInt();
                n++;
            }
        }
        return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / (double) n);
    }

    static boolean followsBook(StubRequest req, int passid, String type, String tid) {
        return followIndex(req, passid, type, tid) >= 0;
    }

    static int followIndex(StubRequest req, int passid, String type, String tid) {
        JsonArray follows = store(req).getAsJsonArray("book_follows");
        for (int i = 0; i < follows.size(); i++) {
            JsonObject f = follows.get(i).getAsJsonObject();
            if (f.get("passid").getAsInt() == passid && f.get("type").getAsString().equals(type)
                    && f.get("tid").getAsString().equals(tid)) {
                return i;
            }
        }
        return -1;
    }

    /** c=comment a=apiIndex: a book's (or topic's, type 3) head and one page of its comments. */
    static Reply comments(StubRequest req) {
        String type = req.arg("type"), tid = req.arg("tid");
        if (!exists(req, type, tid)) {
            return Reply.status(0, "内容不存在");
        }
        int viewer = passid(req.user());
        JsonObject comments = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject c : page(topLevel(req, type, tid), req.intArg("page", 1), pageSize(req), comments, "pageCount")) {
            list.add(commentOut(req, c, viewer));
        }
        comments.add("list", list);
        JsonObject data = new JsonObject();
        data.add("comments", comments);
        if ("3".equals(type)) {
            JsonObject t = topic(req, tid).deepCopy();
            t.addProperty("link", req.data().base() + "event/topic/" + tid);
            data.add("topic", t);
        } else {
            JsonObject b = book(req, type, tid);
            JsonObject head = new JsonObject();
            head.addProperty("id", tid);
            head.add("bookCoverUrl", b.get("image_link"));
            head.add("bookName", b.get("title"));
            head.add("bookAuthor", b.get("author"));
            head.addProperty("bookScore", score(req, type, tid));
            head.addProperty("is_follow", followsBook(req, viewer, type, tid));
            data.add("book", head);
        }
        return Reply.ok(data);
    }

    static JsonObject comment(StubRequest req, String id) {
        try {
            return StubData.byId(store(req).getAsJsonArray("comments"), "id", Integer.parseInt(id));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** c=comment a=apiReply: a comment, its book (cover, comment total) and one page of replies, newest first. */
    static Reply replies(StubRequest req) {
        JsonObject c = comment(req, req.arg("id"));
        if (c == null || !c.get("type").getAsString().equals(req.arg("type"))) {
            return Reply.status(0, "评论不存在");
        }
        int viewer = passid(req.user());
        String type = c.get("type").getAsString(), tid = c.get("tid").getAsString();
        JsonObject replies = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject r : page(repliesOf(req, c.get("id").getAsString()), req.intArg("page", 1), pageSize(req), replies, "pageCount")) {
            list.add(commentOut(req, r, viewer));
        }
        replies.add("list", list);
        JsonObject book = new JsonObject();
        JsonObject target = "3".equals(type) ? topic(req, tid) : book(req, type, tid);
        book.add("bookCoverUrl", target.get("3".equals(type) ? "image" : "image_link"));
        book.addProperty("commentTotal", topLevel(req, type, tid).size());
        JsonObject data = new JsonObject();
        data.add("comment", commentOut(req, c, viewer));
        data.add("book", book);
        data.add("replies", replies);
        return Reply.ok(data);
    }

    /**
     * c=comment a=apiComment: a review (score 1..10 for a book; none for a topic) or, with
     * parent_id, a reply to that comment (user_to: the name replied to). 1..500 characters.
     */
    static Reply postComment(StubRequest req) {
        JsonObject user = member(req);
        String type = req.arg("type"), tid = req.arg("id"), parentId = req.arg("parent_id");
        String content = req.arg("comment") == null ? "" : req.arg("comment").trim();
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (content.isEmpty() || content.length() > 500) {
            return Reply.status(0, "评论内容长度为1-500字");
        }
        if (!exists(req, type, tid)) {
            return Reply.status(0, "内容不存在");
        }
        JsonObject store = store(req);
        int id = store.get("next_id").getAsInt();
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("type", type);
        c.addProperty("tid", tid);
        c.addProperty("passid", passid(user));
        if (parentId != null && !parentId.isEmpty()) {
            JsonObject parent = comment(req, parentId);
            if (parent == null || !parent.get("tid").getAsString().equals(tid)) {
                return Reply.status(0, "评论不存在");
            }
            c.addProperty("parent_id", parentId);
            c.addProperty("user_to", req.arg("user_to") == null ? "" : req.arg("user_to"));
        } else if (!"3".equals(type)) {
            int score = req.intArg("score", 0);
            if (score < 1 || score > 10) {
                return Reply.status(0, "请评分");
            }
            c.addProperty("score", score);
        }
        c.addProperty("content", content);
        c.addProperty("time", System.currentTimeMillis() / 1000);
        c.addProperty("likes", 0);
        store.addProperty("next_id", id + 1);
        store.getAsJsonArray("comments").add(c);
        return Reply.status(1, "评论成功");
    }

    /** c=comment a=like / unlike: one like per user and comment. */
    static Reply like(StubRequest req, boolean add) {
        JsonObject user = member(req);
        JsonObject c = comment(req, req.arg("id"));
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (c == null) {
            return Reply.status(0, "评论不存在");
        }
        JsonArray by = likedBy(c);
        JsonPrimitive me = new JsonPrimitive(passid(user));
        if (add == by.contains(me)) {
            return Reply.status(0, add ? "已经赞过了" : "还没有赞过");
        }
        if (add) {
            by.add(me);
        } else {
            by.remove(me);
        }
        c.addProperty("likes", c.get("likes").getAsInt() + (add ? 1 : -1));
        return Reply.status(1, "");
    }

    /** c=comment a=follow / unfollow: the user's follow of a book's comment area. */
    static Reply follow(StubRequest req, boolean add) {
        JsonObject user = member(req);
        String type = req.arg("type"), tid = req.arg("tid");
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (book(req, type, tid) == null) {
            return Reply.status(0, "书籍不存在");
        }
        int i = followIndex(req, passid(user), type, tid);
        if (add && i < 0) {
            JsonObject f = new JsonObject();
            f.addProperty("passid", passid(user));
            f.addProperty("type", type);
            f.addProperty("tid", tid);
            store(req).getAsJsonArray("book_follows").add(f);
        } else if (!add && i >= 0) {
            store(req).getAsJsonArray("book_follows").remove(i);
        }
        return Reply.status(1, "");
    }

    /** app=v2 c=user a=apiComment: the user's own comments (user_id, or the caller), newest first. */
    static Reply userComments(StubRequest req) {
        int passid = req.intArg("user_id", 0) != 0 ? req.intArg("user_id", 0) : passid(req.user());
        if (passid == 0) {
            return Reply.status(0, "请先登录");
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement c : page(userCommentList(req, passid), req.intArg("page", 1), pageSize(req), data, "pageCount")) {
            list.add(c);
        }
        data.remove("total");
        data.add("comments", list);
        return Reply.ok(data);
    }

    /**
     * The user's comments (not replies), newest first, as the personal page lists them: {id, type,
     * tid, author, title, image_link, commentTime, commentContent}.
     */
    public static List<JsonObject> userCommentList(StubRequest req, int passid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : select(req, c -> c.get("passid").getAsInt() == passid && parent(c).isEmpty())) {
            String type = c.get("type").getAsString(), tid = c.get("tid").getAsString();
            JsonObject b = "3".equals(type) ? topic(req, tid) : book(req, type, tid);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("id").getAsString());
            o.addProperty("type", type);
            o.addProperty("tid", tid);
            o.addProperty("author", b.has("author") ? b.get("author").getAsString() : "");
            o.add("title", b.get("title"));
            o.add("image_link", b.get("3".equals(type) ? "image" : "image_link"));
            o.add("commentTime", c.get("time"));
            o.add("commentContent", c.get("content"));
            out.add(o);
        }
        return out;
    }

    /** /event/topic/ID: the topic's page, shown above its comments. */
    static Reply topicPage(StubRequest req) {
        JsonObject t = topic(req, req.path().substring("/event/topic/".length()));
        if (t == null) {
            return Reply.status(0, "no topic").code(404);
        }
        String html = "<html><body><h1>" + t.get("title").getAsString() + "</h1></body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- forum

    static JsonObject postOut(StubRequest req, JsonObject p, int viewer) {
        JsonObject o = p.deepCopy();
        o.remove("liked_by");
        o.remove("announce");
        JsonObject who = person(req, p.get("passid").getAsInt());
        o.add("avatar", who.get("avatar"));
        o.add("userName", who.get("name"));
        o.addProperty("isVip", who.get("vip").getAsInt() == 1);
        o.add("expLv", who.get("expLv"));
        o.add("honourTitleId", who.get("honourTitleId"));
        o.addProperty("isLiked", likedBy(p).contains(new JsonPrimitive(viewer)));
        return o;
    }

    /**
     * GET /bbsapi/post/?page=N&amp;postId=X: the forum head (user and post counts, up to five
     * announcements), one page of posts, newest first, and the post X (just published) as newPost,
     * kept out of the page.
     */
    static Reply posts(StubRequest req) {
        if (!"GET".equals(req.method())) {
            return Reply.status(0, "unsupported");
        }
        int viewer = passid(req.user());
        String newId = req.query("postId") == null ? "" : req.query("postId");
        List<JsonObject> all = new ArrayList<>();
        JsonArray announcements = new JsonArray(), newPost = new JsonArray();
        for (JsonElement e : store(req).getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("announce") && p.get("announce").getAsBoolean() && announcements.size() < 5) {
                announcements.add(postOut(req, p, viewer));
            }
            if (p.get("id").getAsString().equals(newId)) {
                newPost.add(postOut(req, p, viewer));
            } else {
                all.add(p);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("createdTime").getAsLong(), a.get("createdTime").getAsLong()));
        JsonArray post = new JsonArray();
        for (JsonObject p : page(all, req.intArg("page", 1), pageSize(req), new JsonObject(), "pageCount")) {
            post.add(postOut(req, p, viewer));
        }
        JsonObject data = new JsonObject();
        data.addProperty("userCount", store(req).getAsJsonArray("people").size() + req.data().users().size());
        data.addProperty("postCount", store(req).getAsJsonArray("posts").size());
        data.add("announcements", announcements);
        data.add("post", post);
        data.add("newPost", newPost);
        return Reply.ok(data);
    }

    /** POST /bbsapi/postLike/ postId: one like per user and post. */
    static Reply likePost(StubRequest req) {
        JsonObject user = member(req);
        JsonObject p = null;
        try {
            p = StubData.byId(store(req).getAsJsonArray("posts"), "id", Integer.parseInt(req.arg("postId")));
        } catch (NumberFormatException | NullPointerException ignored) {
            // answered below
        }
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (p == null) {
            return Reply.status(0, "帖子不存在");
        }
        JsonPrimitive me = new JsonPrimitive(passid(user));
        if (likedBy(p).contains(me)) {
            return Reply.status(0, "已经赞过了");
        }
        likedBy(p).add(me);
        p.addProperty("likes", p.get("likes").getAsInt() + 1);
        return Reply.status(1, "");
    }

    /** The other side of each follows pair [follower, followed] whose side `mine` is uid. */
    static List<Integer> related(StubRequest req, int uid, int mine, int other) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : store(req).getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            if (pair.get(mine).getAsInt() == uid) {
                ids.add(pair.get(other).getAsInt());
            }
        }
        return ids;
    }

    /**
     * GET PREFIX{uid}?page=N: the followers (mine 1, other 0) or the followed users (mine 0,
     * other 1) of uid from the follows pairs [follower, followed].
     */
    static Reply people(StubRequest req, String prefix, int mine, int other) {
        int uid;
        try {
            uid = Integer.parseInt(req.path().substring(prefix.length()).replace("/", ""));
        } catch (NumberFormatException e) {
            return Reply.status(0, "用户不存在");
        }
        List<Integer> ids = related(req, uid, mine, other);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (int id : page(ids, req.intArg("page", 1), pageSize(req), data, "page_count")) {
            JsonObject p = person(req, id);
            JsonObject o = new JsonObject();
            o.addProperty("passid", id);
            o.add("userAvatar", p.get("avatar"));
            o.add("name", p.get("name"));
            o.add("bio", p.get("bio"));
            list.add(o);
        }
        data.remove("total");
        data.add("list", list);
        return Reply.ok(data);
    }

    // ---- feedback

    /** c=version a=feedback: the form (content, contact, passid, device fields), kept for its replies. */
    static Reply feedback(StubRequest req) {
        String content = req.arg("content") == null ? "" : req.arg("content").trim();
        if (content.isEmpty()) {
            return Reply.status(0, "反馈内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("passid", passid(req.user()));
        f.addProperty("content", content);
        f.addProperty("contact", req.arg("contact") == null ? "" : req.arg("contact"));
        f.addProperty("time", System.currentTimeMillis() / 1000);
        f.addProperty("reply", "");
        store(req).getAsJsonArray("feedback").add(f);
        return Reply.status(1, "");
    }

    /** c=version a=userNotification page=N: the caller's feedback with its replies, newest first. */
    static Reply feedbackReplies(StubRequest req) {
        int passid = passid(req.user());
        if (passid == 0) {
            return Reply.status(0, "请先登录");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store(req).getAsJsonArray("feedback")) {
            if (e.getAsJsonObject().get("passid").getAsInt() == passid) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        int page = Math.max(req.intArg("page", 1), 1);
        JsonObject data = new JsonObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        for (JsonObject f : page(mine, page, store(req).get("feedback_page_size").getAsInt(), data, "totalPage")) {
            JsonObject o = new JsonObject();
            o.add("content", f.get("content"));
            o.addProperty("time", format.format(new Date(f.get("time").getAsLong() * 1000)));
            o.add("reply", f.get("reply"));
            list.add(o);
        }
        data.remove("total");
        data.addProperty("page", page);
        data.add("list", list);
        return Reply.ok(data);
    }
}
