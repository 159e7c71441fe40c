/*
 * Stand-in for the app's own server: a small HTTP server (com.sun.net.httpserver) on 127.0.0.1 that
 * answers the /mobile/* API of the app, ThirdWeb's Weibo sign-in and binding (/mobile_member.php), the Sina
 * /2/users/show.json profile, the pictures it hands out (/img/...) and the few web pages it links to
 * (/page/..., /mobile/sharequestion). State is in memory (State), seeded from the class path resource
 * /stubserver/seed.json; the answers are computed in Routes.
 * The signed-in user is known by the session cookie MZSESSION that /mobile/login sets.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MobileServer {
	static final String COOKIE = "MZSESSION";

	/** One request: its parameters (query, form or multipart fields), uploaded files and session. */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileTypes = new HashMap<String, String>();
		String session;// the cookie sent, null if none
		String uid;// the user signed in with it
		String setCookie;// set by a route: new cookie value ("" ends the session)
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final State state;
	private final Routes routes;

	private MobileServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		InputStream in = MobileServer.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) {
			throw new IOException("resource /stubserver/seed.json not found");
		}
		try {
			state = new State("http://127.0.0.1:" + http.getAddress().getPort(),
					new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
		routes = new Routes(state);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "MobileServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server listening on 127.0.0.1:port, freshly seeded. */
	public static MobileServer start(int port) {
		try {
			return new MobileServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server could not start on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
				return;
			}
			Req r = new Req();
			query(ex.getRequestURI().getRawQuery(), r.params);
			body(ex, r);
			r.session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
			Object out;
			synchronized (state) {
				r.uid = r.session == null ? null : state.sessions.get(r.session);
				out = routes.route(path, r);
			}
			if (r.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", r.setCookie.length() == 0 ? COOKIE + "=; Path=/; Max-Age=0"
						: COOKIE + "=" + r.setCookie + "; Path=/");
			}
			if (out == null) {
				send(ex, 404, "application/json; charset=utf-8", "{\"status\":1,\"error\":\"not found\"}");
			} else if (out instanceof JSONObject || out instanceof JSONArray) {
				send(ex, 200, "application/json; charset=utf-8", out.toString());
			} else {
				send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + out
						+ "</body></html>");
			}
		} catch (Exception e) {
			send(ex, 500, "application/json; charset=utf-8",
					"{\"status\":1,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
		} finally {
			ex.close();
		}
	}

	private void image(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (state) {
			data = state.uploads.get(name);
		}
		if (data == null && !name.contains("..")) {
			InputStream in = MobileServer.class.getResourceAsStream("/stubserver/img/" + name);
			if (in != null) {
				try {
					data = in.readAllBytes();
				} finally {
					in.close();
				}
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such image");
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && kv[1].length() > 0) {
					return kv[1];
				}
			}
		}
		return null;
	}

	/** Adds urlencoded pairs; raw UTF-8 bytes that reached the query unescaped are read as UTF-8. */
	private static void query(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static void body(HttpExchange ex, Req r) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			query(new String(body, StandardCharsets.ISO_8859_1), r.params);
		} else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
		}
	}

	/** Splits a multipart/form-data body into fields (UTF-8 text) and files (bytes). */
	private static void multipart(byte[] body, byte[] delim, Req r) {
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;// closing delimiter
			}
			start += 2;// CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = Math.max(headEnd + 4, next - 2);// CRLF before the next delimiter
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(body, headEnd + 4, dataEnd - headEnd - 4);
				String name = attr(head, "name");
				String file = attr(head, "filename");
				if (name != null && file == null) {
					r.params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
				} else if (name != null) {
					r.files.put(name, data.toByteArray());
					String ct = null;
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							ct = line.substring(13).trim();
						}
					}
					r.fileTypes.put(name, ct == null ? "" : ct);
				}
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
