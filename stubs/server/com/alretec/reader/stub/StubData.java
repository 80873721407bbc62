package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The data of one server run: every stubs/server/data/NAME.json file loaded fresh (the text
 * "{base}" in it replaced by the server's base address), changed in memory by client calls and
 * never written back. Routes run one at a time under this object's lock.
 *
 * <p>Files: books.json {"books":[book with "chapters"]}, comics.json {"comics":[comic with
 * "chapters" with "pages"]}, categories.json, users.json {"next_passid", "users"}, start.json
 * (splash, menu, config, shelf ads); data/files/* is served as /files/NAME.
 */
public final class StubData {

    private final File dir;
    private final String base;
    private final Map<String, JsonObject> files = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Object> state = new HashMap<>();

    StubData(File dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        File[] list = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (list == null) {
            throw new IOException("no stub data in " + dir);
        }
        for (File f : list) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            files.put(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseString(text).getAsJsonObject());
        }
    }

    /** The server's base address, ending in "/". */
    public String base() {
        return base;
    }

    /** The parsed data file NAME.json (changes to it last for this run). */
    public JsonObject file(String name) {
        JsonObject o = files.get(name);
        if (o == null) {
            throw new IllegalStateException("no stub data file " + name + ".json");
        }
        return o;
    }

    /** A file of data/files/, as served under /files/. */
    public File dataFile(String name) {
        return new File(new File(dir, "files"), name);
    }

    /** Per-run state of a route file (comments, likes, ...), created on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) state.computeIfAbsent(key, k -> init.get());
    }

    // ---- books and comics

    public JsonArray books() {
        return file("books").getAsJsonArray("books");
    }

    public JsonArray comics() {
        return file("comics").getAsJsonArray("comics");
    }

    /** The book (books.json) or comic (comics.json) with this id, or null. */
    public JsonObject book(int id) {
        JsonObject b = byId(books(), "id", id);
        return b != null ? b : byId(comics(), "id", id);
    }

    /** A copy of a book or comic as lists and details send it: everything but its chapters. */
    public JsonObject publicBook(JsonObject book) {
        JsonObject copy = book.deepCopy();
        copy.remove("chapters");
        return copy;
    }

    // ---- users and tokens

    public JsonArray users() {
        return file("users").getAsJsonArray("users");
    }

    public JsonObject userByPassid(int passid) {
        return byId(users(), "passid", passid);
    }

    public JsonObject userByToken(String token) {
        Integer passid = token == null ? null : tokens.get(token);
        return passid == null ? null : userByPassid(passid);
    }

    /** A new user with the next passid and the fields of users.json's "new_user" template. */
    public JsonObject newUser(boolean autoRegistered) {
        JsonObject users = file("users");
        int passid = users.get("next_passid").getAsInt();
        users.addProperty("next_passid", passid + 1);
        JsonObject u = users.getAsJsonObject("new_user").deepCopy();
        u.addProperty("passid", passid);
        u.addProperty("is_auto_register", autoRegistered ? 1 : 0);
        u.addProperty("username", u.get("username").getAsString() + passid);
        u.addProperty("nickname", u.get("nickname").getAsString() + passid);
        u.addProperty("timestamp", System.currentTimeMillis() / 1000);
        users().add(u);
        return u;
    }

    /**
     * Issues a new token for the user (a JWT-shaped "header.payload.sign" whose payload carries
     * {"user":{"passid","mod"}}, which the app reads), stores it in the user's "token" and returns it.
     */
    public String issueToken(JsonObject user) {
        int passid = user.get("passid").getAsInt();
        JsonObject inner = new JsonObject();
        inner.addProperty("passid", passid);
        inner.addProperty("mod", user.has("mod") ? user.get("mod").getAsInt() : 100);
        JsonObject payload = new JsonObject();
        payload.add("user", inner);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        payload.addProperty("n", tokens.size());
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(payload.toString());
        // The header names HS256, but the third part here is a plain SHA-256 of header.payload and
        // the base address, not the HMAC with a secret key that a JWT's HS256 stands for.
        String token = head + "." + b64(sha256(head + base));
        tokens.put(token, passid);
        user.addProperty("token", token);
        return token;
    }

    /** A copy of the user as the app API sends it: without password, device id, shelf and history. */
    public JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String hidden : new String[]{"password", "uuid", "shelf", "history"}) {
            copy.remove(hidden);
        }
        return copy;
    }

    // ---- helpers

    /** The array o holds under this name, created empty when missing. */
    public static JsonArray array(JsonObject o, String field) {
        if (!o.has(field)) {
            o.add(field, new JsonArray());
        }
        return o.getAsJsonArray(field);
    }

    public static JsonObject byId(JsonArray array, String field, int id) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            JsonElement v = o.get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(String.valueOf(id))) {
                return o;
            }
        }
        return null;
    }

    private static String b64(String s) {
        return b64(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
