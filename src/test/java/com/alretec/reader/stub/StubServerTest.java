package com.alretec.reader.stub;

import static org.junit.Assert.assertEquals;

import com.alretec.reader.encrypt.ParamEncryptor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The rule every app call rests on: the server reads the param as the app's encoder wrote it,
 * pasted raw into a query string (as the app's URL builders do) or sent as a form field.
 */
public class StubServerTest {

    @Test
    public void theServerReadsTheParamAsTheAppWroteIt() throws Exception {
        StubServer server = new StubServer().start();
        try {
            // text whose plain Base64 holds '+', which a query string would read as a space
            String channel = "书友~?>";
            String param = ParamEncryptor.encrypt("{\"uuid\":\"device-a\",\"channel\":\"" + channel + "\"}");
            String url = server.baseUrl() + "app/index.php?app=v2&c=login&a=autoRegister";
            // The param is pasted in raw, not URL-encoded, as the app's URL builders do.
            JsonObject byQuery = call(new Request.Builder().url(url + "&param=" + param).build());
            JsonObject byForm = call(new Request.Builder().url(url)
                    .post(new FormBody.Builder().add("param", param).build()).build());
            // The channel coming back whole shows a '+' in the param was not read as a space.
            assertEquals(channel, byQuery.get("channel").getAsString());
            // Both ways decode to the same device, so both register the same passid.
            assertEquals(byQuery.get("passid"), byForm.get("passid"));
        } finally {
            // Stops in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    private static JsonObject call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            // Status 200 is checked first; the payload sits under "data".
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
