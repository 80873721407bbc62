package com.dalvario.utils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms for the pay layer.
 */
public class PayHttpRequestUtil {
	/**
	 * One instance, so every post shares one client and its connection pool.
	 */
	private static PayHttpRequestUtil instance;
	/**
	 * 20 s to connect and 20 s between reads; a stalled call then fails with an IOException.
	 */
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();

	/**
	 * Synchronized, so calls that come first at the same time still make one instance.
	 */
	public static synchronized PayHttpRequestUtil getInstace() {
		if (instance == null) {
			instance = new PayHttpRequestUtil();
		}
		return instance;
	}

	/**
	 * Posts the pairs as a form and returns the answer's body (trimmed).
	 *
	 * @throws IOException when the transfer fails or the answer is not 2xx
	 */
	public String sentHttpsPostRequestReturnString(String url, List<NameValuePair> params) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// A null value is sent as an empty field.
				form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		// Blocks until the answer arrives, so it must not run on the main thread.
		Response response = client.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			// The whole body is read into memory. close in finally frees the connection on non-2xx
			// too.
			return response.body() == null ? "" : response.body().string().trim();
		} finally {
			response.close();
		}
	}
}
