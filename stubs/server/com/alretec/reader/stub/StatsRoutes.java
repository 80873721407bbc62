package com.alretec.reader.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics server (com.pelvivia): POST /tj/... with the form fields project, data (the
 * report JSON {"header": device/app payload, "other": {...}} followed by the project name, as the
 * app signs it) and sign. Each report is kept; the answer is {"status":true,"code":N}, N being the
 * number of reports received from that device (uuid) so far, which the app stores.
 */
public class StatsRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.path("/tj/", StatsRoutes::report);
    }

    /** The reports received in this run, oldest first: {project, sign, header, other}. */
    public static List<JsonObject> reports(StubData data) {
        return data.state("stats", ArrayList::new);
    }

    static Reply report(StubRequest req) {
        String project = req.arg("project");
        String text = req.arg("data");
        if (project == null || text == null || req.arg("sign") == null || req.arg("sign").isEmpty()) {
            throw new StubRequest.BadRequest("statistics report needs project, data and sign");
        }
        if (text.endsWith(project)) {
            text = text.substring(0, text.length() - project.length());
        }
        JsonElement parsed = JsonParser.parseString(text);
        if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has("header")) {
            throw new StubRequest.BadRequest("statistics data is not {header, ...}: " + text);
        }
        JsonObject report = parsed.getAsJsonObject().deepCopy();
        report.addProperty("project", project);
        report.addProperty("sign", req.arg("sign"));
        List<JsonObject> reports = reports(req.data());
        reports.add(report);
        String uuid = String.valueOf(report.getAsJsonObject("header").get("uuid"));
        int count = 0;
        for (JsonObject r : reports) {
            if (uuid.equals(String.valueOf(r.getAsJsonObject("header").get("uuid")))) {
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("code", count);
        return Reply.json(answer);
    }
}
