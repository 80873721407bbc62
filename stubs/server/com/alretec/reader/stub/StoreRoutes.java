/*
 * Serves the app's store requests from the stub data: register binds each app route to a handler,
 * and each handler builds its JSON reply from store.json, categories.json and the book list,
 * paging lists by store.json's page sizes. Web and publish books share one list told apart by
 * BookType, and listId and byListId link the ids that lists show to the book records. Some
 * handlers change the shared records in place: click raises a book's click count, checkin adds
 * coins and days to the user, and addComic adds an id to the user's cloud shelf. The free book
 * takes three calls in order: freeCheck stores a random token in the "free_tokens" state,
 * freeDownload accepts only such a token and zips the package with a password from
 * KeyUtils.encode, and freeNotice records the book id in "free_notices" only after a token exists
 * for it.
 */
package com.alretec.reader.stub;

import com.alretec.reader.encrypt.KeyUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The store (store.json with books.json and categories.json): the recommendation feed, the
 * category tab, ranks, category and tag lists, book collections, book details, search, the daily
 * check-in, adding a comic to the cloud shelf, book packages and the gifted free book.
 *
 * <p>Web books (BookType "0") are named by their url_id in lists and details, publish books by
 * their id. Lists are paged by store.json's page_size (the feed by feed_page_size), pages
 * counted from 1.
 */
public class StoreRoutes implements Routes {

    /** The salt of the free book's zip password, the same text the app holds. */
    static final String FREE_BOOK_SALT = "SALT_PLACEHOLDER";

    @Override
    public void register(Router r) {
        r.app("preference", "apiIndex", StoreRoutes::feedIndex);
        r.app("v2", "preference", "apiGetBookList", StoreRoutes::feedPage);
        r.app("discovery", "apiIndex", req -> Reply.ok(store(req).get("discovery")));
        r.app("bookStore", "apiIndex", StoreRoutes::storeIndex);
        r.app("bookStore", "apiJingxuanPtag", req -> Reply.ok(store(req).get("tags")));
        r.app("bookStore", "apiBlock", StoreRoutes::blocks);
        r.app("detail", "apiCategoryBookList", req -> filteredList(req, false));
        r.app("preference", "apiPtagBookList", req -> filteredList(req, true));
        r.app("rank", "apiRank", StoreRoutes::rank);
        r.app("detail", "apiIndex", req -> detail(req, "0"));
        r.app("publish", "apiIndex", req -> detail(req, "2"));
        r.app("detail", "apiClick", StoreRoutes::click);
        r.app("search", "hotSearchWords", StoreRoutes::hotWords);
        r.app("v2", "search", "apiSearch", StoreRoutes::search);
        r.app("v2", "search", "think", StoreRoutes::think);
        r.app("user", "apiCheckin", StoreRoutes::checkin);
        r.app("v2", "bookShelf", "add", StoreRoutes::addComic);
        r.app("book", "getChapterPackage", req -> bookPackage(req, "0", req.intValue("book_id", 0)));
        r.app("tushu", "package", req -> bookPackage(req, "2", req.intValue("id", 0)));
        r.app("book", "apiCheckDownloadBook", StoreRoutes::freeCheck);
        r.app("book", "apiDownloadBook", StoreRoutes::freeDownload);
        r.app("book", "apiNoticeDownloadBook", StoreRoutes::freeNotice);
    }

    static JsonObject store(StubRequest req) {
        return req.data().file("store");
    }

    // ---- the store tab's feed

    /** The header (banner, entries, zone, tags, event) and the first page of rows. */
    static Reply feedIndex(StubRequest req) {
        JsonObject recommend = store(req).getAsJsonObject("recommend");
        JsonObject data = new JsonObject();
        for (String part : new String[]{"banner", "entry", "zone", "ptag", "event"}) {
            data.add(part, recommend.get(part));
        }
        addFeedPage(req, data, 1);
        return Reply.ok(data);
    }

    /** Page "page" of the rows (up=1 at the tail, without it for the top: the same rows). */
    static Reply feedPage(StubRequest req) {
        JsonObject data = new JsonObject();
        addFeedPage(req, data, Math.max(1, req.intArg("page", 1)));
        return Reply.ok(data);
    }

    private static void addFeedPage(StubRequest req, JsonObject data, int page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store(req).getAsJsonObject("recommend").getAsJsonArray("rows")) {
            rows.add(e.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        int per = store(req).get("feed_page_size").getAsInt();
        for (JsonObject row : rows.subList(Math.min(rows.size(), (page - 1) * per), Math.min(rows.size(), page * per))) {
            list.add(feedRow(req, row));
        }
        data.add("list", list);
        data.addProperty("pageCount", (rows.size() + per - 1) / per);
    }

    /** A row as the feed sends it: single books (0 web, 2 publish), ad (1), book list (3), today free (4). */
    private static JsonObject feedRow(StubRequest req, JsonObject row) {
        int type = row.get("type").getAsInt();
        JsonObject out;
        if (type == 0 || type == 2) {
            JsonObject book = req.data().book(row.get("book").getAsInt());
            out = item(req, book);
            out.addProperty("link", isWeb(book) ? "" : publishLink(req, book));
            out.addProperty("vip", book.get("vip").getAsInt());
            out.addProperty("over", book.get("over").getAsInt());
        } else if (type == 1) {
            out = row.deepCopy();
        } else {
            out = new JsonObject();
            out.add("title", row.get("title"));
            out.add("desc", row.get("desc"));
            JsonArray books = new JsonArray();
            for (JsonElement id : row.getAsJsonArray("books")) {
                JsonObject book = req.data().book(id.getAsInt());
                JsonObject b = new JsonObject();
                if (type == 3) {
                    b.add("image", book.get("image_link"));
                    b.addProperty("link", isWeb(book) ? "reader://book?id=" + listId(book) : publishLink(req, book));
                } else {
                    b.addProperty("id", listId(book));
                    b.add("title", book.get("title"));
                    b.add("image_link", book.get("image_link"));
                    b.add("ptag", book.get("tag"));
                    b.addProperty("read_now", book.get("click").getAsInt());
                }
                books.add(b);
            }
            if (type == 3) {
                JsonObject more = new JsonObject();
                more.addProperty("title", "更多");
                more.addProperty("link", req.data().base() + "app/index.php?c=bookStore&a=apiBlock&id="
                        + row.get("block").getAsInt() + "&page=");
                out.add("more", more);
                out.add("books", books);
            } else {
                out.add("more", row.get("more"));
                out.add("list", books);
            }
        }
        out.addProperty("type", type);
        return out;
    }

    // ---- category tab, ranks, lists

    /** Ranks, then the categories (list_type 1), the hot tags (2) and the topics (0). */
    static Reply storeIndex(StubRequest req) {
        JsonObject store = store(req);
        JsonArray sections = new JsonArray();
        JsonObject categories = section("分类", "", 1);
        for (JsonElement e : req.data().file("categories").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            int count = 0;
            for (JsonElement b : req.data().books()) {
                count += b.getAsJsonObject().get("category_id").getAsInt() == c.get("id").getAsInt() ? 1 : 0;
            }
            categories.getAsJsonArray("list").add(sectionItem(c.get("title").getAsString(), count + "本",
                    c.get("image_link").getAsString(), c.get("id").getAsString()));
        }
        sections.add(categories);
        JsonObject hot = store.getAsJsonArray("tags").get(0).getAsJsonObject();
        JsonObject tags = section(hot.get("title").getAsString(), "all", 2);
        for (JsonElement e : hot.getAsJsonArray("list")) {
            JsonObject t = e.getAsJsonObject();
            tags.getAsJsonArray("list").add(sectionItem(t.get("name").getAsString(), "", "", t.get("id").getAsString()));
        }
        sections.add(tags);
        sections.add(store.get("topics"));
        JsonObject data = new JsonObject();
        data.add("rank", store.get("ranks"));
        data.add("category", sections);
        return Reply.ok(data);
    }

    private static JsonObject section(String title, String more, int listType) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("more", more);
        s.addProperty("list_type", listType);
        s.add("list", new JsonArray());
        return s;
    }

    private static JsonObject sectionItem(String title, String subTitle, String image, String link) {
        JsonObject i = new JsonObject();
        i.addProperty("title", title);
        i.addProperty("subTitle", subTitle);
        i.addProperty("image", image);
        i.addProperty("link", link);
        i.addProperty("statistics", "classify_" + link);
        return i;
    }

    /**
     * The books of a category (by id) or of a tag (by tag id), filtered by vip (-1 all, 0 free,
     * 1 paid) and over (-1 all, 1 finished, 0 serial), ordered by order (click, consume, update).
     * is_book is false for a category of publish books.
     */
    static Reply filteredList(StubRequest req, boolean byTag) {
        String id = req.arg("id");
        int vip = choice(req, "vip");
        int over = choice(req, "over");
        String order = req.arg("order");
        if (id == null || !("click".equals(order) || "consume".equals(order) || "update".equals(order))) {
            throw new StubRequest.BadRequest("id and order (click|consume|update) are required");
        }
        String tag = byTag ? tagName(req, id) : null;
        List<JsonObject> books = new ArrayList<>();
        boolean isBook = true;
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            boolean in = byTag ? tag != null && tags(b).contains(tag) : b.get("category_id").getAsString().equals(id);
            if (in && !byTag && !isWeb(b)) {
                isBook = false;
            }
            if (in && (vip < 0 || b.get("vip").getAsInt() == vip) && (over < 0 || b.get("over").getAsInt() == over)) {
                books.add(b);
            }
        }
        books.sort(Comparator.comparingLong((JsonObject b) -> b.get(
                "click".equals(order) ? "click" : "consume".equals(order) ? "sales" : "update_time").getAsLong()).reversed());
        JsonObject data = listPage(req, books, Math.max(1, req.intArg("page", 1)));
        data.addProperty("is_book", isBook);
        return Reply.ok(data);
    }

    private static int choice(StubRequest req, String name) {
        int v = req.intArg(name, -2);
        if (v < -1 || v > 1) {
            throw new StubRequest.BadRequest(name + " must be -1, 0 or 1");
        }
        return v;
    }

    /** A rank of the web books (act: click, consume or update), page p. */
    static Reply rank(StubRequest req) {
        String act = req.arg("act");
        String field = "click".equals(act) ? "click" : "consume".equals(act) ? "sales" : "update".equals(act) ? "update_time" : null;
        if (field == null) {
            return Reply.status(0, "no such rank");
        }
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement e : req.data().books()) {
            if (isWeb(e.getAsJsonObject())) {
                books.add(e.getAsJsonObject());
            }
        }
        books.sort(Comparator.comparingLong((JsonObject b) -> b.get(field).getAsLong()).reversed());
        return Reply.ok(listPage(req, books, Math.max(1, req.intArg("p", 1))));
    }

    /** Page "page" (empty: 1) of a book collection's blocks, with the page count at the top. */
    static Reply blocks(StubRequest req) {
        JsonObject block = StubData.byId(store(req).getAsJsonArray("blocks"), "id", req.intArg("id", 0));
        if (block == null) {
            return Reply.status(0, "no such book list");
        }
        JsonArray pages = block.getAsJsonArray("pages");
        int page = Math.max(1, req.intArg("page", 1));
        JsonArray data = new JsonArray();
        if (page <= pages.size()) {
            for (JsonElement e : pages.get(page - 1).getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("color", b.get("color"));
                out.add("title", b.get("title"));
                JsonArray list = new JsonArray();
                for (JsonElement id : b.getAsJsonArray("books")) {
                    list.add(item(req, req.data().book(id.getAsInt())));
                }
                out.add("list", list);
                data.add(out);
            }
        }
        return Reply.ok(data).put("pageCount", pages.size());
    }

    // ---- detail

    /**
     * A web book by url_id (type "0") or a publish book by id ("2"): the book, its first comments
     * and two boards, the author's other books and the other books of its kind.
     */
    static Reply detail(StubRequest req, String type) {
        JsonObject book = byListId(req, type, req.arg("id"));
        if (book == null) {
            return Reply.status(0, "书籍不存在");
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject first = chapters.get(0).getAsJsonObject();
        JsonObject b = new JsonObject();
        b.add("id", book.get("id"));
        for (String f : new String[]{"title", "author", "category", "image_link", "comment", "score", "over"}) {
            b.add(f, book.get(f));
        }
        b.addProperty("word", book.get("word").getAsString());
        b.addProperty("currency", book.has("currency") ? book.get("currency").getAsString() : "0");
        b.addProperty("read_once", book.get("click").getAsString());
        b.addProperty("read_now", String.valueOf(book.get("click").getAsInt() / 10));
        b.addProperty("latest_chapter_title", chapters.get(chapters.size() - 1).getAsJsonObject().get("title").getAsString());
        b.addProperty("chapters", chapters.size());
        b.add("update_time", book.get("update_time"));
        b.addProperty("is_vip_book", book.get("vip").getAsInt() == 1);
        b.addProperty("vip", book.get("vip").getAsString());
        b.addProperty("is_beat_board", false);
        b.add("source", store(req).get("source"));
        b.addProperty("first_chapter_id", first.get("id").getAsString());
        b.addProperty("first_chapter_title", first.get("title").getAsString());
        JsonArray sameAuthor = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonElement e : req.data().books()) {
            JsonObject o = e.getAsJsonObject();
            if (o != book && o.get("BookType").equals(book.get("BookType"))) {
                JsonObject ob = new JsonObject();
                ob.addProperty("id", listId(o));
                ob.add("title", o.get("title"));
                ob.add("image_link", o.get("image_link"));
                (o.get("author").equals(book.get("author")) ? sameAuthor : others).add(ob);
            }
        }
        JsonArray boards = new JsonArray();
        boards.add(board("作者的其他作品", sameAuthor));
        boards.add(board("看过本书的人还看了", others));
        // the first three comments of the book (the community's, by type and list id)
        JsonArray comments = new JsonArray();
        JsonObject viewer = req.user();
        for (JsonObject c : CommunityRoutes.topLevel(req, type, listId(book))) {
            if (comments.size() < 3) {
                comments.add(CommunityRoutes.commentOut(req, c, viewer == null ? 0 : viewer.get("passid").getAsInt()));
            }
        }
        JsonObject review = new JsonObject();
        review.add("list", comments);
        JsonObject data = new JsonObject();
        data.add("book", b);
        data.add("review", review);
        data.add("boards", boards);
        return Reply.ok(data);
    }

    private static JsonObject board(String title, JsonArray list) {
        JsonObject more = new JsonObject();
        more.addProperty("title", "");
        more.addProperty("link", "");
        JsonObject board = new JsonObject();
        board.addProperty("title", title);
        board.add("more", more);
        board.add("list", list);
        return board;
    }

    /** Counts a visit of the book's detail page. */
    static Reply click(StubRequest req) {
        JsonObject book = byListId(req, "2".equals(req.arg("bookType")) ? "2" : "0", req.arg("id"));
        if (book == null) {
            return Reply.status(0, "书籍不存在");
        }
        book.addProperty("click", book.get("click").getAsInt() + 1);
        return Reply.status(1, "");
    }

    // ---- search

    static Reply hotWords(StubRequest req) {
        JsonArray data = new JsonArray();
        for (JsonElement w : store(req).getAsJsonArray("hot_words")) {
            JsonObject o = new JsonObject();
            o.add("name", w);
            data.add(o);
        }
        return Reply.ok(data);
    }

    /** Web books whose title or author holds k, the match marked in the HTML text; page p. */
    static Reply search(StubRequest req) {
        String k = req.arg("k");
        if (k == null || req.arg("search_type") == null) {
            throw new StubRequest.BadRequest("k and search_type are required");
        }
        k = k.trim();
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            if (!k.isEmpty() && isWeb(b) && (has(b, "title", k) || has(b, "author", k))) {
                books.add(b);
            }
        }
        JsonObject data = listPage(req, books, Math.max(1, req.intArg("p", 1)));
        for (JsonElement e : data.getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("title", mark(o.get("title").getAsString(), k));
            o.addProperty("author", mark(o.get("author").getAsString(), k));
        }
        return Reply.ok(data);
    }

    /** Suggestions for wd: categories, authors and books whose name holds it. */
    static Reply think(StubRequest req) {
        String wd = req.arg("wd");
        if (wd == null || wd.trim().isEmpty()) {
            return Reply.status(0, "no keyword");
        }
        wd = wd.trim();
        JsonArray category = new JsonArray();
        for (JsonElement e : req.data().file("categories").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (has(c, "title", wd)) {
                JsonObject s = new JsonObject();
                s.add("title", c.get("title"));
                s.addProperty("url", req.data().base() + "app/index.php?c=category&id=" + c.get("id").getAsString());
                category.add(s);
            }
        }
        JsonArray author = new JsonArray();
        JsonArray book = new JsonArray();
        Set<String> authors = new HashSet<>();
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            if (has(b, "author", wd) && authors.add(b.get("author").getAsString())) {
                JsonObject s = new JsonObject();
                s.add("title", b.get("author"));
                s.add("name", b.get("author"));
                author.add(s);
            }
            if (has(b, "title", wd)) {
                JsonObject s = new JsonObject();
                s.add("title", b.get("title"));
                s.add("name", b.get("author"));
                book.add(s);
            }
        }
        JsonObject data = new JsonObject();
        data.add("activity", new JsonArray());
        data.add("category", category);
        data.add("author", author);
        data.add("book", book);
        return Reply.ok(data);
    }

    private static boolean has(JsonObject o, String field, String part) {
        return o.has(field) && o.get(field).getAsString().contains(part);
    }

    private static String mark(String text, String k) {
        return k.isEmpty() ? text : text.replace(k, "<font color='#ff8000'>" + k + "</font>");
    }

    // ---- user

    /** The day's check-in of a signed-in user: coins and the run of days; once a day. */
    static Reply checkin(StubRequest req) {
        JsonObject user = req.user();
        if (user == null || user.get("is_auto_register").getAsInt() == 1) {
            return Reply.status(0, "请先登录");
        }
        if (user.get("checkin").getAsInt() == 1) {
            return Reply.status(0, "今日已签到");
        }
        int coins = store(req).getAsJsonObject("checkin").get("currency").getAsInt();
        int days = user.get("checkin_days").getAsInt() + 1;
        user.addProperty("checkin", 1);
        user.addProperty("checkin_days", days);
        user.addProperty("currency_give", user.get("currency_give").getAsInt() + coins);
        user.addProperty("currency_total", user.get("currency_total").getAsInt() + coins);
        JsonObject data = new JsonObject();
        data.addProperty("is_delay", false);
        data.addProperty("crc", coins);
        data.addProperty("card", days);
        return Reply.ok(data);
    }

    /** A comic (dm_id) added to the user's cloud shelf. */
    static Reply addComic(StubRequest req) {
        JsonObject user = req.user();
        int id = req.intValue("dm_id", 0);
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (StubData.byId(req.data().comics(), "id", id) == null) {
            return Reply.status(0, "漫画不存在");
        }
        JsonArray dm = CloudShelfRoutes.shelf(user).getAsJsonArray("dm");
        boolean listed = false;
        for (JsonElement e : dm) {
            listed |= e.getAsInt() == id;
        }
        if (!listed) {
            dm.add(id);
        }
        return Reply.status(1, "");
    }

    // ---- packages

    /**
     * A book's whole package: "ID_info.json" (the book), "ID_chapter.json" (its chapter list),
     * one text file per chapter (all in GBK, as the app keeps book files) and the cover.
     */
    static Reply bookPackage(StubRequest req, String type, int id) throws IOException {
        JsonObject book = req.data().book(id);
        if (book == null || !type.equals(book.get("BookType").getAsString())) {
            return Reply.status(0, "书籍不存在");
        }
        return Reply.bytes("application/zip", zip(packageFiles(req, book, id + "_"), null));
    }

    private static Map<String, byte[]> packageFiles(StubRequest req, JsonObject book, String prefix) throws IOException {
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        JsonObject info = req.data().publicBook(book);
        info.addProperty("image", "cover.png");
        info.addProperty("has_chapter", 1);
        info.add("ptag", book.get("tag")); // the reading-preference tags, as the shelf's book info gives them
        files.put(prefix + "info.json", gbk(info.toString()));
        JsonArray list = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject ci = new JsonObject();
            ci.add("id", c.get("id"));
            ci.add("bookId", book.get("id"));
            ci.add("title", c.get("title"));
            ci.add("is_vip", c.get("vip"));
            ci.add("price", c.get("price"));
            ci.addProperty("words", c.get("content").getAsString().length());
            list.add(ci);
            files.put(c.get("id").getAsString() + ".txt", gbk(c.get("title").getAsString() + "\n" + c.get("content").getAsString()));
        }
        files.put(prefix + "chapter.json", gbk(list.toString()));
        files.put("cover.png", Files.readAllBytes(req.data().dataFile("cover.png").toPath()));
        return files;
    }

    // ---- the gifted free book

    /**
     * Whether the device's user gets the free book (book_id): status 1 with a download token for
     * store.json's free book, 0 for any other.
     */
    static Reply freeCheck(StubRequest req) {
        int id = req.intValue("book_id", 0);
        if (id == 0 || id != store(req).getAsJsonObject("free_book").get("book").getAsInt()) {
            return Reply.status(0, "不可赠送");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        freeState(req).put(token, id);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.ok(data);
    }

    /**
     * The free book's package for a token from the check (the raw param), zipped with the
     * password the app derives from the salt and the book id; a short JSON refusal otherwise.
     */
    static Reply freeDownload(StubRequest req) throws IOException {
        Integer id = freeState(req).get(req.arg("param"));
        if (id == null) {
            return Reply.status(0, "invalid token");
        }
        JsonObject book = req.data().book(id);
        return Reply.bytes("application/zip", zip(packageFiles(req, book, ""), KeyUtils.encode(FREE_BOOK_SALT + id)));
    }

    /** Notes that the device got the free book (kept as state "free_notices": book ids). */
    static Reply freeNotice(StubRequest req) {
        int id = req.intValue("book_id", 0);
        if (!freeState(req).containsValue(id)) {
            return Reply.status(0, "not downloaded");
        }
        req.data().<List<Integer>>state("free_notices", ArrayList::new).add(id);
        return Reply.status(1, "");
    }

    private static Map<String, Integer> freeState(StubRequest req) {
        return req.data().state("free_tokens", HashMap::new);
    }

    // ---- helpers

    static boolean isWeb(JsonObject book) {
        return "0".equals(book.get("BookType").getAsString());
    }

    /** The id lists and details use: url_id for web books, id otherwise. */
    static String listId(JsonObject book) {
        return book.get(isWeb(book) ? "url_id" : "id").getAsString();
    }

    private static JsonObject byListId(StubRequest req, String type, String id) {
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            if (type.equals(b.get("BookType").getAsString()) && listId(b).equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static String publishLink(StubRequest req, JsonObject book) {
        return req.data().base() + "app/index.php?c=publish&id=" + book.get("id").getAsString();
    }

    /** A book as lists send it (CommonBookItem). */
    static JsonObject item(StubRequest req, JsonObject book) {
        JsonObject o = new JsonObject();
        o.addProperty("id", listId(book));
        for (String f : new String[]{"title", "author", "comment", "image_link"}) {
            o.add(f, book.get(f));
        }
        o.addProperty("word", book.get("word").getAsString());
        o.add("ptags", book.get("tag"));
        return o;
    }

    private static Set<String> tags(JsonObject book) {
        return new HashSet<>(java.util.Arrays.asList(book.get("tag").getAsString().split(",")));
    }

    private static String tagName(StubRequest req, String id) {
        for (JsonElement block : store(req).getAsJsonArray("tags")) {
            for (JsonElement t : block.getAsJsonObject().getAsJsonArray("list")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return t.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private static int pageCount(StubRequest req, int size) {
        int per = store(req).get("page_size").getAsInt();
        return (size + per - 1) / per;
    }

    private static <T> List<T> page(StubRequest req, List<T> all, int page) {
        int per = store(req).get("page_size").getAsInt();
        int from = Math.min(all.size(), (page - 1) * per);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /** {list: page of the books as items, pageCount}. */
    private static JsonObject listPage(StubRequest req, List<JsonObject> books, int page) {
        JsonArray list = new JsonArray();
        for (JsonObject b : page(req, books, page)) {
            list.add(item(req, b));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageCount", pageCount(req, books.size()));
        return data;
    }

    /** The app keeps book texts and their json as GBK (FileUtils.readText). */
    private static byte[] gbk(String s) {
        return s.getBytes(Charset.forName("GBK"));
    }

    /** A zip of the files, each encrypted (standard zip encryption) when a password is given. */
    static byte[] zip(Map<String, byte[]> files, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                ZipParameters p = new ZipParameters();
                p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                p.setSourceExternalStream(true);
                p.setFileNameInZip(f.getKey());
                if (password != null) {
                    p.setEncryptFiles(true);
                    p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    p.setPassword(password);
                }
                out.putNextEntry(null, p);
                out.write(f.getValue());
                out.closeEntry();
            }
            out.finish();
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new IOException(e);
        }
        return bytes.toByteArray();
    }
}
