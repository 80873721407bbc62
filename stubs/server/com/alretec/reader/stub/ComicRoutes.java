package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Comics (comics.json): the channel page, a comic's detail and chapter list, a chapter's pages or
 * its buy info, the batch download with its price, and the chapter zips (/comiczip/COMIC/CHAPTER.zip,
 * built from the page images, one entry "CHAPTER_INDEX" per page). A chapter with "vip" 1 costs
 * its "currency"; it is paid from the user's currency_total when the call says do_buy=1 and the
 * balance covers it, and stays bought for the run (per user). Without enough balance nothing is
 * bought and the price comes back (the app then offers the recharge).
 */
public class ComicRoutes implements Routes {

    private static final String ZIP_PATH = "/comiczip/";

    @Override
    public void register(Router r) {
        r.app("comic", "apiIndex", ComicRoutes::channel);
        r.app("comic", "apiDetail", ComicRoutes::detail);
        r.app("comic", "apiChapters", ComicRoutes::chapters);
        r.app("v2", "comic", "apiChapterContent", ComicRoutes::chapterContent);
        r.app("v2", "comic", "apiChapterDownload", ComicRoutes::chapterDownload);
        r.path(ZIP_PATH, ComicRoutes::zip);
    }

    /** Banners and links as in the data; each module's comics as list items linking to their detail. */
    static Reply channel(StubRequest req) {
        JsonObject channel = req.data().file("comics").getAsJsonObject("channel");
        if (channel == null) {
            return Reply.status(0, "频道暂无内容");
        }
        JsonObject out = new JsonObject();
        out.add("banners", channel.get("banners"));
        out.add("links", channel.get("links"));
        JsonArray modules = new JsonArray();
        for (JsonElement e : channel.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray lists = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("comics")) {
                JsonObject comic = comic(req, id.getAsInt());
                JsonArray chapters = comic.getAsJsonArray("chapters");
                JsonObject item = new JsonObject();
                for (String f : new String[]{"title", "image_link", "statistics", "comment", "author", "category"}) {
                    item.add(f, comic.get(f));
                }
                item.addProperty("link", "reader://comic?id=" + comic.get("id").getAsString());
                item.add("last_chapter", chapters.get(chapters.size() - 1).getAsJsonObject().get("title"));
                lists.add(item);
            }
            JsonObject module = new JsonObject();
            module.add("title", m.get("title"));
            module.add("type", m.get("type"));
            module.add("lists", lists);
            modules.add(module);
        }
        out.add("modules", modules);
        return Reply.ok(out);
    }

    /** {book:{...}} as the detail screen reads it, with the first and latest chapter. */
    static Reply detail(StubRequest req) {
        JsonObject comic = req.data().book(req.intArg("id", -1));
        if (comic == null || !comic.has("chapters")) {
            return Reply.status(0, "no such comic");
        }
        JsonArray chapters = comic.getAsJsonArray("chapters");
        JsonObject book = req.data().publicBook(comic);
        JsonObject first = chapters.get(0).getAsJsonObject();
        book.add("first_chapter_id", first.get("id"));
        book.add("first_chapter_title", first.get("title"));
        book.add("latest_chapter_title", chapters.get(chapters.size() - 1).getAsJsonObject().get("title"));
        book.addProperty("chapters", chapters.size());
        JsonObject data = new JsonObject();
        data.add("book", book);
        return Reply.ok(data);
    }

    /** The chapter list: chapter_id, title, free_status/charge_type ("1" paid), size in bytes. */
    static Reply chapters(StubRequest req) {
        JsonObject comic = req.data().book(req.intArg("id", -1));
        if (comic == null || !comic.has("chapters")) {
            return Reply.status(0, "no such comic");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("chapter_id", c.get("id"));
            item.add("title", c.get("title"));
            String paid = isPaid(c) ? "1" : "0";
            item.addProperty("free_status", paid);
            item.addProperty("charge_type", paid);
            item.addProperty("size", String.valueOf(size(req, c)));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /**
     * A chapter the user may read (free, bought, or bought now with do_buy=1): its page images;
     * otherwise its buy info (price, the user's balance, size).
     */
    static Reply chapterContent(StubRequest req) {
        JsonObject comic = comic(req, req.intValue("id", -1));
        JsonObject chapter = chapter(comic, req.value("chapter_id"));
        JsonObject user = req.user();
        Set<String> bought = bought(req, user);
        String key = comic.get("id").getAsString() + "/" + chapter.get("id").getAsString();
        if (isPaid(chapter) && !bought.contains(key) && "1".equals(req.value("do_buy"))
                && balance(user) >= price(chapter)) {
            user.addProperty("currency_total", balance(user) - price(chapter));
            bought.add(key);
        }
        JsonObject data = new JsonObject();
        data.add("comic_id", comic.get("id"));
        data.add("chapter_id", chapter.get("id"));
        data.add("chapter_name", chapter.get("title"));
        if (!isPaid(chapter) || bought.contains(key)) {
            data.add("images", chapter.get("pages"));
        } else {
            data.addProperty("currency", price(chapter));
            data.addProperty("currency_user", balance(user));
            data.addProperty("size", String.valueOf(size(req, chapter)));
            data.addProperty("discount_desc", "");
        }
        return Reply.ok(data);
    }

    /**
     * The zips of the asked chapters ("chapter_ids" a,b,...) once none of them is left unpaid
     * (with do_buy=1 the unpaid ones are bought first when the balance covers their price, with
     * the batch discount); otherwise no contents and the price to pay. With contents, currency and
     * currency_user are the user's balance after the purchase.
     */
    static Reply chapterDownload(StubRequest req) {
        JsonObject comic = comic(req, req.intValue("id", -1));
        String ids = req.value("chapter_ids");
        if (ids == null || ids.trim().isEmpty()) {
            throw new StubRequest.BadRequest("chapter_ids missing");
        }
        JsonObject user = req.user();
        Set<String> bought = bought(req, user);
        List<JsonObject> asked = new ArrayList<>();
        List<JsonObject> toBuy = new ArrayList<>();
        int free = 0, boughtBefore = 0, paid = 0, origin = 0;
        long size = 0;
        for (String id : ids.split(",")) {
            JsonObject c = chapter(comic, id.trim());
            asked.add(c);
            size += size(req, c);
            if (!isPaid(c)) {
                free++;
            } else {
                paid++;
                if (bought.contains(key(comic, c))) {
                    boughtBefore++;
                } else {
                    toBuy.add(c);
                    origin += price(c);
                }
            }
        }
        JsonObject discount = req.data().file("comics").getAsJsonObject("batch_discount");
        boolean discounted = toBuy.size() >= discount.get("min_chapters").getAsInt();
        int price = discounted ? origin * discount.get("percent").getAsInt() / 100 : origin;
        if (!toBuy.isEmpty() && "1".equals(req.value("do_buy")) && balance(user) >= price) {
            user.addProperty("currency_total", balance(user) - price);
            for (JsonObject c : toBuy) {
                bought.add(key(comic, c));
            }
            toBuy.clear();
        }
        JsonObject data = new JsonObject();
        JsonArray contents = new JsonArray();
        if (toBuy.isEmpty()) {
            for (JsonObject c : asked) {
                JsonObject content = new JsonObject();
                content.add("chapter_id", c.get("id"));
                content.addProperty("zip", req.data().base() + ZIP_PATH.substring(1) + key(comic, c) + ".zip");
                contents.add(content);
            }
            data.addProperty("currency", String.valueOf(balance(user)));
        } else {
            data.addProperty("currency", String.valueOf(origin));
            if (discounted) {
                data.addProperty("currency_origin", String.valueOf(origin));
                data.addProperty("discount_num", String.valueOf(price));
                data.add("discount_desc", discount.get("desc"));
            }
        }
        data.add("contents", contents);
        data.addProperty("currency_user", String.valueOf(balance(user)));
        data.addProperty("num_all", String.valueOf(asked.size()));
        data.addProperty("num_vip", String.valueOf(paid));
        data.addProperty("num_free", String.valueOf(free));
        data.addProperty("num_buy", String.valueOf(boughtBefore));
        data.addProperty("size", String.valueOf(size));
        return Reply.ok(data);
    }

    /** /comiczip/COMIC/CHAPTER.zip: the chapter's pages as entries CHAPTER_0, CHAPTER_1, ... */
    static Reply zip(StubRequest req) throws IOException {
        String[] parts = req.path().substring(ZIP_PATH.length()).replace(".zip", "").split("/");
        JsonObject comic = parts.length == 2 ? req.data().book(toInt(parts[0])) : null;
        JsonObject chapter = comic == null ? null : find(comic, parts[1]);
        if (chapter == null) {
            return Reply.status(0, "no such chapter").code(404);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonArray pages = chapter.getAsJsonArray("pages");
            for (int i = 0; i < pages.size(); i++) {
                zip.putNextEntry(new ZipEntry(chapter.get("id").getAsString() + "_" + i));
                zip.write(Files.readAllBytes(pageFile(req, pages.get(i).getAsString()).toPath()));
                zip.closeEntry();
            }
        }
        return FileRoutes.send(req, "application/zip", bytes.toByteArray());
    }

    private static JsonObject comic(StubRequest req, int id) {
        JsonObject comic = req.data().book(id);
        if (comic == null || !"4".equals(comic.get("BookType").getAsString())) {
            throw new StubRequest.BadRequest("no such comic: " + id);
        }
        return comic;
    }

    private static JsonObject chapter(JsonObject comic, String id) {
        JsonObject c = find(comic, id);
        if (c == null) {
            throw new StubRequest.BadRequest("no chapter " + id + " in comic " + comic.get("id"));
        }
        return c;
    }

    private static JsonObject find(JsonObject comic, String id) {
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String key(JsonObject comic, JsonObject chapter) {
        return comic.get("id").getAsString() + "/" + chapter.get("id").getAsString();
    }

    private static boolean isPaid(JsonObject chapter) {
        return chapter.get("vip").getAsInt() == 1 && price(chapter) > 0;
    }

    private static int price(JsonObject chapter) {
        return chapter.get("currency").getAsInt();
    }

    private static int balance(JsonObject user) {
        return user == null || !user.has("currency_total") ? 0 : user.get("currency_total").getAsInt();
    }

    /** The chapters the user bought in this run ("comic/chapter"); a fresh set for no user. */
    private static Set<String> bought(StubRequest req, JsonObject user) {
        if (user == null) {
            return new HashSet<>();
        }
        Map<Integer, Set<String>> all = req.data().state("comic_bought", HashMap::new);
        return all.computeIfAbsent(user.get("passid").getAsInt(), k -> new HashSet<>());
    }

    /** Bytes of the chapter's page images. */
    private static long size(StubRequest req, JsonObject chapter) {
        long size = 0;
        for (JsonElement page : chapter.getAsJsonArray("pages")) {
            size += pageFile(req, page.getAsString()).length();
        }
        return size;
    }

    private static File pageFile(StubRequest req, String url) {
        return req.data().dataFile(url.substring(url.lastIndexOf('/') + 1));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
