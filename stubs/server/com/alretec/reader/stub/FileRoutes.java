package com.alretec.reader.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * /files/NAME: the files of stubs/server/data/files (covers, comic pages, ...), with HTTP ranges
 * ("Range: bytes=FROM-[TO]") so that downloads can resume. {@link #send} serves any byte array the
 * same way, for routes that answer with a file.
 */
public class FileRoutes implements Routes {

    /**
     * Only a single "bytes=FROM-[TO]" range matches; suffix ranges ("bytes=-N") and range lists
     * get the whole body with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public void register(Router r) {
        r.path("/files/", req -> {
            String name = req.path().substring("/files/".length());
            File f = req.data().dataFile(name);
            if (name.isEmpty() || name.contains("..") || !f.isFile()) {
                return Reply.status(0, "no file " + name).code(404);
            }
            return send(req, contentType(name), Files.readAllBytes(f.toPath()));
        });
    }

    /** The whole body (200) or the asked range of it (206; 416 when it starts past the end). */
    public static Reply send(StubRequest req, String contentType, byte[] all) {
        String range = req.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            return Reply.bytes(contentType, all).header("Accept-Ranges", "bytes");
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (from >= all.length || from > to) {
            return Reply.bytes(contentType, new byte[0]).code(416).header("Content-Range", "bytes */" + all.length);
        }
        return Reply.bytes(contentType, Arrays.copyOfRange(all, (int) from, (int) to + 1)).code(206)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
