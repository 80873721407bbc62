package com.alretec.reader.stub;

import com.alretec.reader.encrypt.SignDigest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * What the shelf calls (shelf.json): the promo entry icons, the task check and task rewards, the
 * update/time-free check of the shelf's books, deleting from the cloud shelf, book and tushu
 * info, the reading-preference tag weights, and the app-install offers (a plain stand-in of an
 * offer wall: an app counts as downloaded once its apk was fetched, as installed once the client
 * reports it with act 1, and each step of its reward is paid once, in order).
 */
public class ShelfRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.app("version", "entryIcon", ShelfRoutes::entryIcon);
        r.app("collection", "apiTaskCheck", ShelfRoutes::taskCheck);
        r.app("collection", "apiTaskCallback", ShelfRoutes::taskCallback);
        r.app("v2", "bookShelf", "updateShelf", ShelfRoutes::updateShelf);
        r.app("v2", "bookShelf", "delete", ShelfRoutes::deleteFromShelf);
        r.app("book", "getInfo", req -> bookInfo(req, "0"));
        r.app("tushu", "info", req -> bookInfo(req, "2"));
        r.app("preference", "ajaxUpdateTag", ShelfRoutes::updateTag);
        r.app("task", "getAppList", ShelfRoutes::appList);
        r.app("task", "download", ShelfRoutes::appDownload);
        r.app("task", "getTaskAward", ShelfRoutes::appAward);
        r.app("task", "doModifyOneTask", ShelfRoutes::appAward);
        r.app("preference", "getScore", req -> Reply.ok(shelf(req).get("tag_weights")));
    }

    static JsonObject shelf(StubRequest req) {
        return req.data().file("shelf");
    }

    /** The entries of the shelf and of the store. */
    static Reply entryIcon(StubRequest req) {
        return Reply.ok(shelf(req).get("entry"));
    }

    /** How many of the tasks the caller has not done yet, with the task centre's entry. */
    static Reply taskCheck(StubRequest req) {
        JsonObject user = req.user();
        int count = 0;
        for (JsonElement e : shelf(req).getAsJsonArray("tasks")) {
            if (user == null || !done(user).contains(e.getAsJsonObject().get("task"))) {
                count++;
            }
        }
        JsonObject data = shelf(req).getAsJsonObject("task_entry").deepCopy();
        data.addProperty("count", String.valueOf(count));
        return Reply.ok(data);
    }

    /**
     * A signed task report: the sign must be the app's digest of param, task and timestamp; the
     * first report of a task pays its reward into the user's balance.
     */
    static Reply taskCallback(StubRequest req) {
        String task = req.arg("task");
        String signed = "param=" + req.arg("param") + "&task=" + task + "&timestamp=" + req.arg("timestamp") + "&reader.example";
        if (task == null || !SignDigest.digest(signed).equals(req.arg("sign"))) {
            return Reply.status(0, "sign error");
        }
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        JsonObject found = null;
        for (JsonElement e : shelf(req).getAsJsonArray("tasks")) {
            if (task.equals(e.getAsJsonObject().get("task").getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        if (found == null || done(user).contains(new JsonPrimitive(task))) {
            return Reply.status(0, "task done");
        }
        done(user).add(task);
        int total = user.get("currency_total").getAsInt() + found.get("currency").getAsInt();
        user.addProperty("currency_total", total);
        JsonObject data = new JsonObject();
        data.addProperty("currency", found.get("currency").getAsInt());
        data.addProperty("currency_total", total);
        return Reply.ok(data);
    }

    static JsonArray done(JsonObject user) {
        return StubData.array(user, "tasks_done");
    }

    /**
     * books "id,latestChapterId,yc;id,,dm": for each known book whether chapters after the given
     * one exist (update) and whether it is free for a time now (free).
     */
    static Reply updateShelf(StubRequest req) {
        String books = req.value("books");
        if (books == null) {
            return Reply.status(0, "books missing");
        }
        JsonArray timeFree = shelf(req).getAsJsonArray("time_free");
        JsonArray data = new JsonArray();
        for (String entry : books.split(";")) {
            String[] f = entry.split(",", -1);
            if (f.length != 3) {
                throw new StubRequest.BadRequest("bad books entry: " + entry);
            }
            JsonObject book = req.data().book(Integer.parseInt(f[0]));
            if (book == null || !book.has("chapters")) {
                continue;
            }
            JsonArray chapters = book.getAsJsonArray("chapters");
            int latest = chapters.size() == 0 ? 0 : chapters.get(chapters.size() - 1).getAsJsonObject().get("id").getAsInt();
            JsonObject status = new JsonObject();
            status.addProperty("id", f[0]);
            status.addProperty("type", f[2]);
            status.addProperty("free", timeFree.contains(new JsonPrimitive(Integer.parseInt(f[0]))));
            status.addProperty("update", latest > (f[1].isEmpty() ? 0 : Integer.parseInt(f[1])));
            data.add(status);
        }
        return Reply.ok(data);
    }

    /** ptag "tag,weight;tag,weight": added to the caller's (or the device's) tag weights. */
    static Reply updateTag(StubRequest req) {
        String ptag = req.value("ptag");
        if (ptag == null || ptag.isEmpty()) {
            return Reply.status(0, "ptag missing");
        }
        JsonObject user = req.user();
        JsonObject tags = req.data().state("shelf.tags", JsonObject::new);
        String owner = user != null ? user.get("passid").getAsString() : String.valueOf(req.value("uuid"));
        if (!tags.has(owner)) {
            tags.add(owner, new JsonObject());
        }
        JsonObject mine = tags.getAsJsonObject(owner);
        for (String pair : ptag.split(";")) {
            String[] f = pair.split(",");
            int w = Integer.parseInt(f[1].trim());
            mine.addProperty(f[0], (mine.has(f[0]) ? mine.get(f[0]).getAsInt() : 0) + w);
        }
        return Reply.status(1, "");
    }

    /**
     * Removes books from the caller's cloud shelf: url_id (web books, by their url id), tushu_id
     * and dm_id, each a comma list.
     */
    static Reply deleteFromShelf(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "not logged in");
        }
        JsonObject shelf = CloudShelfRoutes.shelf(user);
        int removed = 0;
        for (String id : split(req.value("url_id"))) {
            for (JsonElement e : req.data().books()) {
                if (e.getAsJsonObject().get("url_id").getAsString().equals(id)) {
                    removed += shelf.getAsJsonArray("yc").remove(e.getAsJsonObject().get("id")) ? 1 : 0;
                }
            }
        }
        for (String id : split(req.value("tushu_id"))) {
            removed += shelf.getAsJsonArray("ts").remove(new JsonPrimitive(Integer.parseInt(id))) ? 1 : 0;
        }
        for (String id : split(req.value("dm_id"))) {
            removed += shelf.getAsJsonArray("dm").remove(new JsonPrimitive(Integer.parseInt(id))) ? 1 : 0;
        }
        return removed == 0 ? Reply.status(0, "no such book on the shelf") : Reply.status(1, "");
    }

    static java.util.List<String> split(String list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (String id : list == null ? new String[0] : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * A book (type "0") or tushu ("2") by its id, as lists send it; for a tushu also whether the
     * caller bought it whole (has_buy) and that it comes in chapters (has_chapter).
     */
    static Reply bookInfo(StubRequest req, String type) {
        int id = req.intValue("id", 0);
        JsonObject book = req.data().book(id);
        if (book == null || !type.equals(book.get("BookType").getAsString())) {
            return Reply.status(0, "书籍不存在");
        }
        JsonObject data = req.data().publicBook(book);
        data.add("ptag", book.get("tag")); // the reading-preference tags of the book
        if (type.equals("2")) {
            data.addProperty("bookID", id);
            data.addProperty("has_chapter", 1);
            data.addProperty("has_buy", ReaderRoutes.wholeBought(req, req.user(), book) ? 1 : 0);
        }
        return Reply.ok(data);
    }

    /** The caller's state of each offered app: {package: {exist, install, get_step}}. */
    static JsonObject appState(StubRequest req, String pkg) {
        JsonObject user = req.user();
        JsonObject all = req.data().state("shelf.apps", JsonObject::new);
        String owner = user != null ? user.get("passid").getAsString() : String.valueOf(req.value("uuid"));
        if (!all.has(owner)) {
            all.add(owner, new JsonObject());
        }
        JsonObject mine = all.getAsJsonObject(owner);
        if (!mine.has(pkg)) {
            JsonObject s = new JsonObject();
            s.addProperty("exist", false);
            s.addProperty("install", false);
            s.addProperty("get_step", 0);
            mine.add(pkg, s);
        }
        return mine.getAsJsonObject(pkg);
    }

    static JsonObject app(StubRequest req, String field, String value) {
        for (JsonElement e : shelf(req).getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static Reply appList(StubRequest req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : shelf(req).getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            JsonObject state = appState(req, app.get("appPackage").getAsString());
            app.remove("apk");
            app.addProperty("is_exist", state.get("exist").getAsBoolean());
            app.addProperty("is_install", state.get("install").getAsBoolean());
            app.addProperty("get_step", state.get("get_step").getAsString());
            list.add(app);
        }
        return Reply.ok(list);
    }

    /** act 0: the app's apk (ranges served); act 1: the client reports it installed. */
    static Reply appDownload(StubRequest req) throws java.io.IOException {
        String pkg = req.value("package");
        JsonObject app = pkg == null ? null : app(req, "appPackage", pkg);
        if (app == null) {
            return Reply.status(0, "no such app").code(404);
        }
        JsonObject state = appState(req, pkg);
        if ("1".equals(req.value("act"))) {
            state.addProperty("install", true);
            return Reply.status(1, "");
        }
        state.addProperty("exist", true);
        byte[] apk = java.nio.file.Files.readAllBytes(req.data().dataFile(app.get("apk").getAsString()).toPath());
        return FileRoutes.send(req, "application/vnd.android.package-archive", apk);
    }

    /** The reward of the app's next step (step_crc1, step_crc2), once it is installed. */
    static Reply appAward(StubRequest req) {
        JsonObject user = req.user();
        JsonObject app = app(req, "id", String.valueOf(req.value("app_id")));
        if (user == null || app == null) {
            return Reply.status(0, "not logged in or no such app");
        }
        JsonObject state = appState(req, app.get("appPackage").getAsString());
        int step = req.intValue("step", 0);
        if (!state.get("install").getAsBoolean()) {
            return Reply.status(0, "请先安装应用");
        }
        if (step != state.get("get_step").getAsInt() + 1 || step > app.get("done_step").getAsInt()) {
            return Reply.status(-1, "奖励已领取");
        }
        state.addProperty("get_step", step);
        int total = user.get("currency_total").getAsInt() + app.get(step == 1 ? "step_crc1" : "step_crc2").getAsInt();
        user.addProperty("currency_total", total);
        JsonObject data = new JsonObject();
        data.addProperty("currency_total", total);
        return Reply.ok(data);
    }
}
