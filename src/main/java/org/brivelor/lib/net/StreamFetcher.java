/*
 * Opens the body of an HTTP GET as an InputStream, using one OkHttpClient that the enum holder
 * builds once and every instance shares, with 10s connect and read timeouts and a 20s write
 * timeout. Failures come back as null instead of exceptions. On success the caller owns the stream
 * and must close it to release the response.
 */
package org.brivelor.lib.net;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.brivelor.lib.log.Logger;

public class StreamFetcher {

	private static final String TAG = "a";

	private final OkHttpClient client;

	public StreamFetcher() {
		this(ClientHolder.INSTANCE.getClient());
	}

	private StreamFetcher(final OkHttpClient client) {
		this.client = client;
	}

	/**
	 * Returns null for an empty url, when the call throws, or when response.isSuccessful() is false.
	 */
	public InputStream fetchStream(final String url) {
		if (TextUtils.isEmpty(url)) {
			Logger.log(TAG, "Empty url is not allowed.");
			return null;
		}

		InputStream result = null;

		Request req = new Request.Builder()
				.url(url)
				.build();

		try {
			Response response = client.newCall(req).execute();
			if (response.isSuccessful()) {
				// The response is left open here, and closing the returned stream closes it.
				result = response.body().byteStream();
			} else {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private enum ClientHolder {
		INSTANCE;

		private final OkHttpClient client;

		ClientHolder() {
			client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(20, TimeUnit.SECONDS)
					.build();
		}

		public OkHttpClient getClient() {
			return client;
		}
	}

}
