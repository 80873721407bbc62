package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * What the start calls: the auto register, the first-run guide's choice, the splash screen, the
 * left menu and the reader config (start.json).
 */
public class BootRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.app("v2", "login", "autoRegister", BootRoutes::autoRegister);
        r.app("preference", "apiChooseType", BootRoutes::chooseType);
        r.app("v2", "version", "screen", BootRoutes::screen);
        r.app("version", "menu", BootRoutes::menu);
        r.app("version", "config", BootRoutes::config);
    }

    /** The device's auto-registered user (by the param's uuid), or a new one; with a new token. */
    static Reply autoRegister(StubRequest req) {
        String uuid = req.value("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return Reply.status(0, "uuid missing");
        }
        JsonObject user = null;
        for (JsonElement e : req.data().users()) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("uuid") && uuid.equals(u.get("uuid").getAsString()) && u.get("is_auto_register").getAsInt() == 1) {
                user = u;
            }
        }
        if (user == null) {
            user = req.data().newUser(true);
            user.addProperty("uuid", uuid);
            user.addProperty("channel", req.value("channel"));
        } else {
            user.addProperty("first_login", 0);
        }
        req.data().issueToken(user);
        return Reply.ok(req.data().publicUser(user));
    }

    /** The guide's choice "boy", "girl" or "" (none), kept as the user's preference. */
    static Reply chooseType(StubRequest req) {
        String type = req.value("type");
        JsonObject user = req.user();
        if (type == null || !(type.equals("boy") || type.equals("girl") || type.isEmpty())) {
            return Reply.status(0, "bad type");
        }
        if (user == null) {
            return Reply.status(0, "unknown user");
        }
        user.addProperty("preference", type);
        return Reply.status(1, "");
    }

    /** The splash ad showing now for the request's channel (an ad without channels shows on all); "" for none. */
    static Reply screen(StubRequest req) {
        JsonObject screen = req.data().file("start").getAsJsonObject("screen");
        long now = System.currentTimeMillis() / 1000;
        String channel = req.arg("channel");
        for (JsonElement e : screen.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            JsonArray channels = ad.getAsJsonArray("channels");
            boolean forChannel = channels == null || channels.size() == 0
                    || (channel != null && channels.contains(new JsonPrimitive(channel)));
            if (forChannel && ad.get("start_time").getAsLong() <= now && now < ad.get("end_time").getAsLong()) {
                return Reply.ok(ad).put("modified", screen.get("modified"));
            }
        }
        return Reply.ok("").put("modified", screen.get("modified"));
    }

    /**
     * The left menu with its modified stamp: status 1 when it changed after the client's
     * "modified", 0 (not changed) otherwise; the items are sent either way, since the app clears
     * its menu on an empty list.
     */
    static Reply menu(StubRequest req) {
        JsonObject menu = req.data().file("start").getAsJsonObject("menu");
        long modified = menu.get("modified").getAsLong();
        long since = req.longValue("modified", 0);
        Reply reply = since < modified ? Reply.status(1, "") : Reply.status(0, "not modified");
        return reply.put("modified", modified).put("data", menu.get("items"));
    }

    /** The reader config of start.json. */
    static Reply config(StubRequest req) {
        return Reply.ok(req.data().file("start").get("config"));
    }
}
