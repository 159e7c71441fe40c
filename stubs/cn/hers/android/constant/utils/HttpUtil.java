/*
 * Stand-in for cn.hers.android.constant.utils.HttpUtil (the maker's helper library): real HTTP through
 * HttpURLConnection. Every request of the library passes through send(): it goes to the server that the
 * system property mzwd.server names (path and query of the URL kept; unset = the URL as written), and all
 * requests share the cookie store COOKIES, so the server knows the signed-in user.
 */
package cn.hers.android.constant.utils;

import android.os.Looper;
import android.util.Log;

import cn.hers.android.constant.entity.UploadBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/** Cookies of all requests of this library. */
	public static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/** Runs requests asked for on the main thread, where Android allows no network I/O. */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtil");
		t.setDaemon(true);
		return t;
	});

	/** Synchronous GET, params on the query. @return the body, null on failure */
	public static String get(String url, Map<String, String> params, Map<String, String> headers) {
		return text(call("GET", url, params, headers));
	}

	/** Synchronous POST, params as a urlencoded UTF-8 form body. @return the body, null on failure */
	public static String post(String url, Map<String, String> params, Map<String, String> headers) {
		return text(call("POST", url, params, headers));
	}

	private static byte[] call(String method, String url, Map<String, String> params, Map<String, String> headers) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return send(method, url, params, null, headers);
		}
		try {
			return POOL.submit(() -> send(method, url, params, null, headers)).get();
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		}
	}

	private static String text(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * The one request of the library: GET with params on the query, POST with a urlencoded form, or, when
	 * uploads is not null, POST multipart/form-data of the params and the files. Blocks.
	 * @return the response body, null on failure or an HTTP error status
	 */
	public static byte[] send(String method, String url, Map<String, String> params, List<UploadBean> uploads,
			Map<String, String> headers) {
		boolean get = "GET".equals(method);
		String form = form(params);
		if (get && form.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = null;
		try {
			URL target = target(url);
			URI uri = target.toURI();
			conn = (HttpURLConnection) target.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(get ? "GET" : "POST");
			StringBuilder cookie = new StringBuilder();
			for (HttpCookie c : COOKIES.getCookieStore().get(uri)) {
				cookie.append(cookie.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (!get) {
				byte[] body;
				if (uploads == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = form.getBytes(StandardCharsets.UTF_8);
				} else {
					String boundary = "----hers" + System.nanoTime();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(boundary, params, uploads);
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int status = conn.getResponseCode();
			COOKIES.put(uri, conn.getHeaderFields());
			if (status >= 400) {
				Log.w(TAG, "HTTP " + status + ": " + target);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The URL to connect to: the mzwd.server setting with the URL's path and query; bytes outside URL syntax escaped. */
	private static URL target(String url) throws Exception {
		String server = System.getProperty("mzwd.server", "");
		if (!server.isEmpty()) {
			String file = new URL(url).getFile();
			url = server.replaceAll("/+$", "") + (file.startsWith("/") ? "" : "/") + file;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}[]".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return new URL(sb.toString());
	}

	private static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(value(p.getValue()), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	private static byte[] multipart(String boundary, Map<String, String> params, List<UploadBean> uploads)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
						+ value(p.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		for (UploadBean u : uploads) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + u.field + "\"; filename=\""
					+ u.fileName + "\"\r\nContent-Type: " + u.mime + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			try (InputStream in = new FileInputStream(u.path)) {
				out.write(in.readAllBytes());
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
