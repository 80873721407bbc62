package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's cloud shelf and reading history, and the shelf ads. A user's shelf is its
 * "shelf" {yc:[book ids], ts:[tushu ids], dm:[comic ids]} and its history the "history" list of
 * records (RecentRecord fields, newest readTime kept per bookId and bookType); other route files
 * change them through {@link #shelf} and {@link #history}.
 */
public class CloudShelfRoutes implements Routes {

    /** Shelf lists by book type: web books "0", tushu "2", comics "4". */
    public static final String[][] LISTS = {{"yc", "0"}, {"ts", "2"}, {"dm", "4"}};

    @Override
    public void register(Router r) {
        r.app("bookShelf", "sync", CloudShelfRoutes::sync);
        r.app("bookShelf", "shelf", CloudShelfRoutes::shelfAds);
        r.app("history", "download", CloudShelfRoutes::historyDownload);
        r.app("history", "upload", CloudShelfRoutes::historyUpload);
        r.app("history", "diff", CloudShelfRoutes::historyDiff);
        r.app("history", "clear", CloudShelfRoutes::historyClear);
    }

    /** The user's shelf lists, created empty when missing. */
    public static JsonObject shelf(JsonObject user) {
        if (!user.has("shelf")) {
            user.add("shelf", new JsonObject());
        }
        JsonObject shelf = user.getAsJsonObject("shelf");
        for (String[] list : LISTS) {
            StubData.array(shelf, list[0]);
        }
        return shelf;
    }

    /** The user's history records, created empty when missing. */
    public static JsonArray history(JsonObject user) {
        return StubData.array(user, "history");
    }

    /** {yc:[books], ts:[tushu], dm:[comics]} of the user's shelf; data "" when it is empty. */
    static Reply sync(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        JsonObject shelf = shelf(user);
        JsonObject out = new JsonObject();
        int count = 0;
        for (String[] list : LISTS) {
            JsonArray books = new JsonArray();
            for (JsonElement id : shelf.getAsJsonArray(list[0])) {
                JsonObject book = req.data().book(id.getAsInt());
                if (book != null) {
                    JsonObject b = req.data().publicBook(book);
                    if (list[0].equals("ts")) {
                        b.add("bookID", b.get("id"));
                    }
                    books.add(b);
                }
            }
            count += books.size();
            out.add(list[0], books);
        }
        return Reply.ok(count == 0 ? "" : out);
    }

    /** The shelf ads with their stamp: status 1 when they changed after the client's "modified", else 0. */
    static Reply shelfAds(StubRequest req) {
        JsonObject ads = req.data().file("start").getAsJsonObject("shelf_ads");
        long modified = ads.get("modified").getAsLong();
        if (req.longValue("modified", 0) >= modified) {
            return Reply.status(0, "not modified").put("modified", modified);
        }
        return Reply.ok(ads.get("ads")).put("modified", modified);
    }

    /** Page p (from 1; 0 is the first too) of the history, newest first, with total and totalPage. */
    static Reply historyDownload(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : history(user)) {
            records.add(e.getAsJsonObject());
        }
        records.sort(Comparator.comparingLong((JsonObject o) -> readTime(o)).reversed());
        int size = req.data().file("start").get("history_page_size").getAsInt();
        int page = Math.max(1, req.intArg("p", 1));
        int totalPage = (records.size() + size - 1) / size;
        Set<String> onShelf = shelfKeys(user);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) {
            JsonObject r = records.get(i).deepCopy();
            r.addProperty("inShelf", onShelf.contains(key(r)));
            data.add(r);
        }
        return Reply.ok(data).put("total", records.size()).put("totalPage", totalPage);
    }

    /** Merges the uploaded records (a JSON array in param "history"), keeping the newer of each book. */
    static Reply historyUpload(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        String text = req.value("history");
        JsonElement parsed = text == null ? null : JsonParser.parseString(text);
        if (parsed == null || !parsed.isJsonArray()) {
            throw new StubRequest.BadRequest("history is not a JSON array of records: " + text);
        }
        JsonArray history = history(user);
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            record.remove("isSelect");
            record.remove("inShelf");
            JsonObject old = find(history, key(record));
            if (old == null) {
                history.add(record);
            } else if (readTime(old) < readTime(record)) {
                history.remove(old);
                history.add(record);
            }
        }
        return Reply.status(1, "");
    }

    /** The book's record when it was read after the client's "modified"; data null when not. */
    static Reply historyDiff(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        int bookId = req.intValue("bookId", -1);
        long since = req.longValue("modified", 0);
        JsonObject newest = null;
        for (JsonElement e : history(user)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("bookId").getAsInt() == bookId && readTime(r) > since
                    && (newest == null || readTime(r) > readTime(newest))) {
                newest = r;
            }
        }
        return Reply.ok(newest);
    }

    /**
     * Removes the records of param "bookId": comma-separated ids, each optionally "id_type" for
     * one type; without the field, the whole history.
     */
    static Reply historyClear(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        JsonArray history = history(user);
        String ids = req.param().has("bookId") ? req.value("bookId") : null;
        if (ids == null) {
            user.add("history", new JsonArray());
            return Reply.status(1, "");
        }
        Set<String> keys = new HashSet<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                keys.add(id.trim().replace(':', '_'));
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : history) {
            JsonObject r = e.getAsJsonObject();
            if (!keys.contains(r.get("bookId").getAsString()) && !keys.contains(key(r))) {
                kept.add(r);
            }
        }
        user.add("history", kept);
        return Reply.status(1, "");
    }

    private static Set<String> shelfKeys(JsonObject user) {
        Set<String> keys = new HashSet<>();
        JsonObject shelf = shelf(user);
        for (String[] list : LISTS) {
            for (JsonElement id : shelf.getAsJsonArray(list[0])) {
                keys.add(id.getAsString() + "_" + list[1]);
            }
        }
        return keys;
    }

    private static JsonObject find(JsonArray records, String key) {
        for (JsonElement e : records) {
            if (key(e.getAsJsonObject()).equals(key)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "bookId_bookType" (type "0" when missing). */
    static String key(JsonObject record) {
        JsonElement type = record.get("bookType");
        return record.get("bookId").getAsString() + "_" + (type == null || type.isJsonNull() ? "0" : type.getAsString());
    }

    private static long readTime(JsonObject record) {
        JsonElement t = record.get("readTime");
        return t == null || t.isJsonNull() ? 0 : t.getAsLong();
    }
}
