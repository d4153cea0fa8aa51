/*
 * Adapts an OkHttp callback to overridable onSuccess and onFailure methods that take Apache-style
 * headers and a byte array, and calls them on the main thread through a Handler. Neither method
 * does anything unless a subclass overrides it.
 */
package com.velmetec.mobileapp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class EENResponseHandler implements Callback {
	@Override
	public void onFailure(Call call, IOException e) {
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				// A network failure has no response, so the status is 0 and headers and body are
				// null.
				onFailure(0, null, null, e);
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		Headers headers = response.headers();

		Header[] apacheHeaders = new Header[headers.size()];
		for (int i = 0; i < headers.size(); i++) {
			apacheHeaders[i] = new BasicHeader(headers.name(i), headers.value(i));
		}

		// The body is read in full here, before posting, so the main thread gets plain bytes;
		// every response reaches onSuccess whatever its status code.
		final byte[] responseBytes = response.body().bytes();

		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(response.code(), apacheHeaders, responseBytes);
			}
		});
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	}
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

}
