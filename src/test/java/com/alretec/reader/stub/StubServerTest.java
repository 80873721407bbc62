package com.alretec.reader.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alretec.reader.encrypt.ParamEncryptor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The rule every app call rests on: the server reads the param the app's encoder writes (in a
 * form body or raw in a query string) and knows the caller by the token it handed out.
 */
public class StubServerTest {

    private StubServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paramAndTokenIdentifyTheCaller() throws Exception {
        String param = ParamEncryptor.encrypt("{\"passid\":0,\"uuid\":\"device-a\",\"is_auto_register\":0,\"ver\":450}");
        JsonObject first = post("app/index.php?app=v2&c=login&a=autoRegister", param, "");
        JsonObject again = post("app/index.php?app=v2&c=login&a=autoRegister", param, "");
        JsonObject other = post("app/index.php?app=v2&c=login&a=autoRegister",
                ParamEncryptor.encrypt("{\"passid\":0,\"uuid\":\"device-b\"}"), "");
        int passid = first.getAsJsonObject("data").get("passid").getAsInt();
        assertEquals(passid, again.getAsJsonObject("data").get("passid").getAsInt());
        assertNotEquals(passid, other.getAsJsonObject("data").get("passid").getAsInt());

        // the token names the user even when the param says nothing of it
        String token = again.getAsJsonObject("data").get("token").getAsString();
        String history = ParamEncryptor.encrypt("{\"history\":\"[{\\\"bookId\\\":1001,\\\"bookType\\\":\\\"0\\\",\\\"readTime\\\":7}]\"}");
        assertEquals(1, post("app/index.php?c=history&a=upload", history, token).get("status").getAsInt());
        JsonObject page = get("app/index.php?c=history&a=download&p=1&param=" + ParamEncryptor.encrypt("{}"), token);
        assertEquals(1001, page.getAsJsonArray("data").get(0).getAsJsonObject().get("bookId").getAsInt());
        assertEquals(0, get("app/index.php?c=history&a=download&p=1", "").get("status").getAsInt());

        // a param the codec cannot read is refused, not taken as empty
        assertEquals(400, client.newCall(new Request.Builder()
                .url(server.baseUrl() + "app/index.php?c=preference&a=apiChooseType&param=%25%25").build()).execute().code());
        assertTrue(server.failures().toString(), server.failures().size() == 1);
    }

    private JsonObject post(String path, String param, String token) throws Exception {
        return call(new Request.Builder().url(server.baseUrl() + path).header("AUTHORIZATION", token)
                .post(new FormBody.Builder().add("param", param).build()).build());
    }

    private JsonObject get(String path, String token) throws Exception {
        return call(new Request.Builder().url(server.baseUrl() + path).header("AUTHORIZATION", token).build());
    }

    private JsonObject call(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
