package com.melvador.android.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import calbelia.mafamily.utils.SPUtils;

/**
 * HTTP GET and form POST on a background thread; the answer comes back on the main thread.
 * Every request goes to the server of the app's setting (SPUtils), keeping the URL's path and query.
 */
public class HttpUtils {

	public interface HttpResultCallback {
		/** isResult is true on an HTTP 2xx answer; jsonStr is the body, or null when none came. */
		void result(String url, boolean isResult, String jsonStr);
	}

	public static void startHttpGet(String url, HttpResultCallback cb) {
		start(url, null, cb);
	}

	public static void startHttpPost(String url, Map<String, String> params, HttpResultCallback cb) {
		StringBuilder form = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			// UTF-8 is always there
		}
		start(url, form.toString(), cb);
	}

	/** The URL's path and query on the configured server. */
	public static String toServer(String url) {
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = start;
		while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
			end++;
		}
		String rest = url.substring(end);
		if (!rest.startsWith("/")) {
			rest = "/" + rest;
		}
		return "http://" + SPUtils.getServerHost() + ":" + SPUtils.getHttpPort() + rest;
	}

	private static void start(final String url, final String form, final HttpResultCallback cb) {
		final String target = toServer(url);
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					ok = code >= 200 && code < 300;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) > 0) {
							buf.write(b, 0, n);
						}
						in.close();
						body = buf.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					ok = false;
				}
				final boolean isResult = ok;
				final String jsonStr = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.result(url, isResult, jsonStr);
						}
					}
				});
			}
		}.start();
	}
}
