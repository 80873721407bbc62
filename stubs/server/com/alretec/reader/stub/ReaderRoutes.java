package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the reader calls: chapter lists and texts of books and tushu (books.json), the price of a
 * run of chapters, buying one chapter, a run of them or a whole tushu (paid from the user's
 * currency_total: with the balances of users.json every purchase answers that the balance is too
 * low), the last page's recommendations, the reading-time report, the font list with its files
 * (copies of a font the machine has) and the comment page.
 */
public class ReaderRoutes implements Routes {

    /** The server's answer for a balance too low to pay, and for a tushu chapter not bought. */
    static final int NEED_CHARGE = 10009;
    static final int NOT_BOUGHT = 10010;

    @Override
    public void register(Router r) {
        r.app("book", "getChapter", req -> chapters(req, req.intValue("book_id", 0)));
        r.app("v2", "book", "getChapterContent2", ReaderRoutes::chapterContent);
        r.app("book", "downloadBatchChapters", ReaderRoutes::quote);
        r.app("v2", "book", "buyChapters", ReaderRoutes::buyChapters);
        r.app("tushu", "chapter", req -> chapters(req, req.intValue("book_id", 0)));
        r.app("tushu", "content", ReaderRoutes::tushuContent);
        r.app("v2", "tushu", "buy", ReaderRoutes::tushuBuy);
        r.app("detail", "apiReadOver", ReaderRoutes::readOver);
        r.app("data", "readLength2", ReaderRoutes::readLength);
        r.app("font", "list", ReaderRoutes::fonts);
        r.app("comment", "comment", ReaderRoutes::commentPage);
        r.path("/fonts/", ReaderRoutes::fontFile);
    }

    // ---- chapters

    static Reply chapters(StubRequest req, int bookId) {
        JsonObject book = req.data().book(bookId);
        if (book == null || !book.has("chapters")) {
            return Reply.status(0, "书籍不存在");
        }
        JsonObject user = req.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("id", c.get("id").getAsString());
            info.addProperty("bookId", bookId);
            info.addProperty("title", c.get("title").getAsString());
            info.addProperty("is_vip", c.get("vip").getAsInt());
            info.addProperty("price", c.get("price").getAsInt());
            info.addProperty("buy", bought(req, user, book, c) ? 1 : 0);
            info.addProperty("words", c.get("content").getAsString().length());
            info.addProperty("update_time", 1500000000);
            list.add(info);
        }
        return Reply.ok(list);
    }

    /**
     * One chapter's text. A VIP chapter not bought is bought when is_buy is 1 and the balance
     * covers it ("书币不足" otherwise); with is_buy 0 the answer has no content, only its price.
     */
    static Reply chapterContent(StubRequest req) {
        JsonObject book = req.data().book(req.intValue("book_id", 0));
        JsonObject chapter = chapter(book, req.value("chapter_id"));
        if (chapter == null) {
            return Reply.status(0, "章节不存在");
        }
        JsonObject user = req.user();
        int price = chapter.get("price").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("message", "");
        data.addProperty("price", price);
        data.addProperty("is_vip", chapter.get("vip").getAsInt());
        if (!bought(req, user, book, chapter)) {
            if (req.intValue("is_buy", 0) != 1) {
                data.addProperty("is_buy", 1);
                data.addProperty("currency", balance(user));
                return Reply.json(data);
            }
            if (!pay(user, price)) {
                return Reply.status(0, "书币不足").put("price", price);
            }
            purchases(req, user).add(key(book, chapter));
        }
        data.addProperty("content", html(chapter));
        data.addProperty("currency", balance(user));
        return Reply.json(data);
    }

    /** The price of `count` chapters from chapter_id on: what is free or bought costs nothing. */
    static Reply quote(StubRequest req) {
        JsonObject book = req.data().book(req.intValue("book_id", 0));
        List<JsonObject> run = run(book, req.value("chapter_id"), req.intValue("count", 0));
        if (run.isEmpty()) {
            return Reply.status(0, "章节不存在");
        }
        JsonObject user = req.user();
        int free = 0, bought = 0, cost = 0;
        List<String> ids = new ArrayList<>();
        for (JsonObject c : run) {
            ids.add(c.get("id").getAsString());
            if (c.get("vip").getAsInt() == 0) {
                free++;
            } else if (bought(req, user, book, c)) {
                bought++;
            } else {
                cost += c.get("price").getAsInt();
            }
        }
        return Reply.ok(batchInfo(user, run.size(), free, bought, cost, run.get(0), run.get(run.size() - 1),
                String.join(",", ids)));
    }

    /** Buys the chapters of chapter_ids not yet bought, all or none, and sends their texts. */
    static Reply buyChapters(StubRequest req) {
        JsonObject book = req.data().book(req.intValue("book_id", 0));
        String ids = req.value("chapter_ids");
        JsonObject user = req.user();
        List<JsonObject> wanted = new ArrayList<>();
        int cost = 0;
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject c = chapter(book, id.trim());
            if (c == null) {
                return Reply.status(0, "章节不存在");
            }
            wanted.add(c);
            cost += bought(req, user, book, c) ? 0 : c.get("price").getAsInt();
        }
        if (wanted.isEmpty()) {
            return Reply.status(0, "章节不存在");
        }
        if (!pay(user, cost)) {
            return Reply.status(NEED_CHARGE, "书币不足").put("cost_currency", cost);
        }
        JsonArray chapters = new JsonArray();
        for (JsonObject c : wanted) {
            if (c.get("vip").getAsInt() != 0) {
                purchases(req, user).add(key(book, c));
            }
            JsonObject out = new JsonObject();
            out.addProperty("chapter_id", c.get("id").getAsString());
            out.addProperty("content", html(c));
            chapters.add(out);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currency", balance(user));
        data.add("chapters", chapters);
        return Reply.ok(data);
    }

    // ---- tushu: bought whole

    static Reply tushuContent(StubRequest req) {
        JsonObject book = req.data().book(req.intValue("id", 0));
        JsonObject chapter = chapter(book, req.value("chapterId"));
        if (chapter == null) {
            return Reply.status(0, "章节不存在");
        }
        JsonObject user = req.user();
        if (!bought(req, user, book, chapter)) {
            return Reply.status(NOT_BOUGHT, "请购买后阅读");
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", html(chapter));
        data.addProperty("currency", balance(user));
        return Reply.ok(data);
    }

    /**
     * With "books": the price of the whole tushu (as a run of all its chapters); with "id": buys
     * it, answering with the address of its package, or 10009 and the cost.
     */
    static Reply tushuBuy(StubRequest req) {
        JsonObject user = req.user();
        if (req.value("books") != null) {
            JsonObject book = req.data().book(req.intValue("books", 0));
            if (book == null || !book.has("currency")) {
                return Reply.status(0, "书籍不存在");
            }
            JsonArray all = book.getAsJsonArray("chapters");
            boolean has = wholeBought(req, user, book);
            return Reply.ok(batchInfo(user, all.size(), 0, has ? all.size() : 0, has ? 0 : tushuPrice(user, book),
                    all.get(0).getAsJsonObject(), all.get(all.size() - 1).getAsJsonObject(), null));
        }
        JsonObject book = req.data().book(req.intValue("id", 0));
        if (book == null || !book.has("currency")) {
            return Reply.status(0, "书籍不存在");
        }
        if (!wholeBought(req, user, book)) {
            int price = tushuPrice(user, book);
            if (!pay(user, price)) {
                return Reply.status(NEED_CHARGE, "书币不足").put("cost_currency", price);
            }
            purchases(req, user).add(book.get("id").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("download", req.data().base() + "app/index.php?c=tushu&a=package&id=" + book.get("id").getAsString());
        data.addProperty("currency", balance(user));
        return Reply.ok(data);
    }

    // ---- last page, reading time, fonts, comments

    /** Other books of the category first, then the rest, as one group. */
    static Reply readOver(StubRequest req) {
        JsonObject book = req.data().book(req.intValue("id", 0));
        if (book == null) {
            return Reply.status(0, "书籍不存在");
        }
        JsonArray same = new JsonArray(), rest = new JsonArray();
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id").getAsInt() == book.get("id").getAsInt()) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", b.get("id").getAsString());
            item.addProperty("title", b.get("title").getAsString());
            item.addProperty("image", b.get("image_link").getAsString());
            (b.get("category_id").equals(book.get("category_id")) ? same : rest).add(item);
        }
        same.addAll(rest);
        JsonObject group = new JsonObject();
        group.addProperty("title", "读过这本书的人还在读");
        group.add("list", same);
        JsonArray data = new JsonArray();
        data.add(group);
        return Reply.ok(data);
    }

    /** Keeps the last report of a signed-in user's reading time. */
    static Reply readLength(StubRequest req) {
        JsonObject user = req.user();
        String data = req.value("data");
        if (user == null || data == null) {
            return Reply.status(0, "not logged in");
        }
        user.addProperty("read_length", data);
        return Reply.status(1, "");
    }

    static Reply fonts(StubRequest req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : req.data().file("reader").getAsJsonArray("fonts")) {
            JsonObject font = e.getAsJsonObject().deepCopy();
            byte[] file = fontBytes(font.get("file").getAsString());
            font.remove("file");
            if (file != null) {
                font.addProperty("size", (file.length + 1023) / 1024 + "KB");
                list.add(font);
            }
        }
        return Reply.ok(list);
    }

    /** /fonts/NAME: the machine's font of that file name. */
    static Reply fontFile(StubRequest req) {
        String name = req.path().substring("/fonts/".length());
        byte[] bytes = name.contains("/") || name.contains("..") ? null : fontBytes(name);
        return bytes == null ? Reply.status(0, "no font " + name).code(404) : FileRoutes.send(req, "font/ttf", bytes);
    }

    static Reply commentPage(StubRequest req) {
        boolean tushu = "1".equals(req.arg("is_tushu"));
        JsonObject book = null;
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            if (b.get(tushu ? "id" : "url_id").getAsString().equals(req.arg("id"))) {
                book = b;
            }
        }
        if (book == null) {
            return Reply.text("no book").code(404);
        }
        String title = book.get("title").getAsString();
        String page = "<html><head><title>《" + title + "》的评论</title></head><body><h1>" + title
                + "</h1><p>" + book.get("comment").getAsString() + "</p></body></html>";
        return Reply.bytes("text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- helpers

    static JsonObject chapter(JsonObject book, String id) {
        if (book == null || id == null || !book.has("chapters")) {
            return null;
        }
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** `count` chapters from the one with this id on (fewer at the end of the book). */
    static List<JsonObject> run(JsonObject book, String fromId, int count) {
        List<JsonObject> run = new ArrayList<>();
        boolean in = false;
        for (JsonElement e : book == null ? new JsonArray() : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            in |= c.get("id").getAsString().equals(fromId);
            if (in && run.size() < count) {
                run.add(c);
            }
        }
        return run;
    }

    static JsonObject batchInfo(JsonObject user, int total, int free, int bought, int cost, JsonObject first,
                                JsonObject last, String download) {
        int money = balance(user);
        JsonObject info = new JsonObject();
        info.addProperty("total", total);
        info.addProperty("isFree", free);
        info.addProperty("hasBuy", bought);
        info.addProperty("money", money);
        info.addProperty("currency", cost);
        info.addProperty("discountCurrency", 0);
        info.addProperty("discountDesc", "");
        info.addProperty("over", money >= cost ? money - cost : money);
        info.addProperty("chapter", first.get("title").getAsString());
        info.addProperty("latest_chapter", last.get("title").getAsString());
        info.addProperty("download", download);
        return info;
    }

    /** The user's purchases this run: "bookId/chapterId" for chapters, "bookId" for a whole tushu. */
    static Set<String> purchases(StubRequest req, JsonObject user) {
        Map<Integer, Set<String>> all = req.data().state("reader.purchases", HashMap::new);
        int passid = user == null ? 0 : user.get("passid").getAsInt();
        return all.computeIfAbsent(passid, k -> new HashSet<>());
    }

    static boolean bought(StubRequest req, JsonObject user, JsonObject book, JsonObject chapter) {
        return chapter.get("vip").getAsInt() == 0 || purchases(req, user).contains(key(book, chapter))
                || wholeBought(req, user, book);
    }

    static boolean wholeBought(StubRequest req, JsonObject user, JsonObject book) {
        return book.has("currency") && purchases(req, user).contains(book.get("id").getAsString());
    }

    static String key(JsonObject book, JsonObject chapter) {
        return book.get("id").getAsString() + "/" + chapter.get("id").getAsString();
    }

    static int tushuPrice(JsonObject user, JsonObject book) {
        boolean vip = user != null && user.has("vip_status") && user.get("vip_status").getAsInt() == 1;
        return book.get(vip ? "currencyVip" : "currency").getAsInt();
    }

    static int balance(JsonObject user) {
        return user == null ? 0 : user.get("currency_total").getAsInt();
    }

    /** Takes the price from the user's balance when it covers it. */
    static boolean pay(JsonObject user, int price) {
        if (price == 0) {
            return true;
        }
        if (user == null || balance(user) < price) {
            return false;
        }
        user.addProperty("currency_total", balance(user) - price);
        return true;
    }

    static String html(JsonObject chapter) {
        return "<p>" + chapter.get("content").getAsString() + "</p>";
    }

    /** A font file of Robolectric's (on the test class path), or null. */
    static byte[] fontBytes(String name) {
        try (InputStream in = ReaderRoutes.class.getClassLoader().getResourceAsStream("fonts/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
