/*
 * Replaces xUtils 2's HttpUtils (com.lidroid.xutils, not served here) with the one member the app calls:
 * send(method, url, callback) makes the real HTTP request on a worker thread and reports on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Calls onStart at once, then, on the main thread once the answer is in: onLoading(length, length,
	 * false) and onSuccess with the body as text (UTF-8), or onFailure for a status other than 2xx or an
	 * I/O error.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		// Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this send
		// returns nothing.
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		WORKERS.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setRequestMethod(method.name());
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					final int code = c.getResponseCode();
					final String message = c.getResponseMessage();
					if (code < 200 || code > 299) {
						c.disconnect();
						main.post(new Runnable() {
							public void run() {
								callBack.onFailure(new HttpException(code, message), message);
							}
						});
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = c.getInputStream()) {
						in.transferTo(body);
					}
					final String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
					main.post(new Runnable() {
						public void run() {
							// Sent once, after the whole body is read, with its character count as
							// both values, where xUtils reports byte progress while reading.
							callBack.onLoading(text.length(), text.length(), false);
							callBack.onSuccess(new ResponseInfo<String>(code, text));
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.toString());
						}
					});
				}
			}
		});
	}
}
