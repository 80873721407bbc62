package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * What the start calls: the auto register, the first-run guide's choice, the splash screen, the
 * left menu, the reader config and the newest version (start.json), and the device mark a login
 * reports.
 */
public class BootRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.app("v2", "login", "autoRegister", BootRoutes::autoRegister);
        r.app("preference", "apiChooseType", BootRoutes::chooseType);
        r.app("v2", "version", "screen", BootRoutes::screen);
        r.app("version", "menu", BootRoutes::menu);
        r.app("version", "config", BootRoutes::config);
        r.app("invite", "sendInviteCode", BootRoutes::inviteCode);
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

    /** The device mark (InviteCodeMod's khaos, the param's "data") kept for the signed-in user. */
    static Reply inviteCode(StubRequest req) {
        JsonObject user = req.user();
        String khaos = req.value("data");
        if (user == null || khaos == null || khaos.isEmpty()) {
            return Reply.status(0, user == null ? "unknown user" : "no device mark");
        }
        user.addProperty("khaos", khaos);
        return Reply.status(1, "");
    }

    /**
     * The splash ad showing now for the request's channel (an ad without channels shows on all):
     * {status, data: {modified, ad: {image, link, statistics, showtime, ...}}}, without "ad" for none.
     */
    static Reply screen(StubRequest req) {
        JsonObject screen = req.data().file("start").getAsJsonObject("screen");
        long now = System.currentTimeMillis() / 1000;
        String channel = req.arg("channel");
        JsonObject data = new JsonObject();
        data.add("modified", screen.get("modified"));
        for (JsonElement e : screen.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            JsonArray channels = ad.getAsJsonArray("channels");
            boolean forChannel = channels == null || channels.size() == 0
                    || (channel != null && channels.contains(new JsonPrimitive(channel)));
            if (forChannel && ad.get("start_time").getAsLong() <= now && now < ad.get("end_time").getAsLong()) {
                data.add("ad", ad);
                break;
            }
        }
        return Reply.ok(data);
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

    /**
     * The reader config of start.json as data, and beside it the newest version (start.json
     * "version"): updatetype "update" when it is newer than the caller's "ver", with its APK under
     * /files/ (size and md5 of that file); need_update lists the versions that must update.
     */
    static Reply config(StubRequest req) throws Exception {
        JsonObject start = req.data().file("start");
        JsonObject version = start.getAsJsonObject("version");
        int newest = version.get("version").getAsInt();
        String file = version.get("file").getAsString();
        byte[] apk = Files.readAllBytes(req.data().dataFile(file).toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        return Reply.ok(start.get("config"))
                .put("updatetype", newest > req.intValue("ver", 0) ? "update" : "none")
                .put("version", newest)
                .put("need_update", version.get("need_update").getAsString())
                .put("user_version", version.get("user_version").getAsString())
                .put("updatelog", version.get("updatelog").getAsString())
                .put("downurl", req.data().base() + "files/" + file)
                .put("filename", version.get("filename").getAsString())
                .put("filesize", String.valueOf(apk.length))
                .put("md5", md5.toString());
    }
}
