// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend (every /json/*.php path on every placeholder host): HTTP on
 * port 80 and HTTPS on port 443 of backend.addr (127.0.0.1), state in memory (see Store),
 * seeded from stubs/server/seed.json. Requests are told apart by the path's last segment.
 */
public class Backend {
	static final String DIR = System.getProperty("backend.dir", "stubs/server");
	/** The image host: picture paths in replies are relative to it (util.GlideUtil.URLIMG). */
	static final String IMG = "http://app-host.example/";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, BiFunction<Store, Req, Object>> ROUTES = new HashMap<>();
	private static Store store;

	/** Starts the stand-in once per JVM (daemon threads); later calls do nothing. */
	public static synchronized void start() {
		if (store != null) {
			return;
		}
		store = Store.load(DIR + "/seed.json");
		AccountApi.register();
		ItemApi.register();
		OrderApi.register();
		WalletApi.register();
		ForumApi.register();
		ShopApi.register();
		Exception[] err = new Exception[1];
		// servers started from a daemon thread get daemon dispatcher threads
		Thread t = new Thread(() -> {
			HttpServer http = null;
			try {
				String addr = System.getProperty("backend.addr", "127.0.0.1");
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread th = new Thread(r, "backend");
					th.setDaemon(true);
					return th;
				});
				http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				for (HttpServer srv : new HttpServer[] { http, https }) {
					srv.createContext("/", Backend::handle);
					srv.setExecutor(pool);
					srv.start();
				}
			} catch (Exception e) {
				err[0] = e;
				if (http != null) {
					http.stop(0);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (err[0] != null) {
			store = null;
			throw new IllegalStateException("backend stand-in did not start", err[0]);
		}
	}

	/** The in-memory state (starts the stand-in if needed). */
	public static Store db() {
		start();
		return store;
	}

	/** The last 6-digit code sent to this mobile number or mail address, or null. */
	public static String lastCode(String phoneOrMail) {
		synchronized (db()) {
			return store.codes.get(phoneOrMail);
		}
	}

	/** The reviewer's decision on the user's merchant or guide application. */
	public static void review(String uid, boolean approve, String cause) {
		synchronized (db()) {
			ShopApi.review(store, uid, approve, cause);
		}
	}

	/** The merchant scans a paid order's consume code: the order becomes consumed (待评论). Returns its oid, or null. */
	public static String consume(String code) {
		synchronized (db()) {
			return OrderApi.consume(store, code);
		}
	}

	static void on(String name, BiFunction<Store, Req, Object> f) {
		ROUTES.put(name, f);
	}

	static Map<String, Object> ok(String msg, Object d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", "1");
		m.put("msg", msg);
		if (d != null) {
			m.put("d", d);
		}
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", "0");
		m.put("msg", msg);
		return m;
	}

	/** Map from key/value pairs, in order. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A reply that is not JSON (HTML page, image). */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** An uploaded file part. */
	static class Part {
		String name, filename;
		byte[] data;
	}

	/** A parsed request: query string, form body and multipart fields; files apart. */
	static class Req {
		String method, host, path;
		final Map<String, List<String>> params = new HashMap<>();
		final List<Part> files = new ArrayList<>();

		void add(String k, String v) {
			int b = k.indexOf('[');
			if (b > 0) {
				k = k.substring(0, b); // peizhi[] / peizhi[0] -> peizhi
			}
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		/** First value, "" when absent; the text "null" (a null query value) counts as absent. */
		String p(String k) {
			List<String> l = params.get(k);
			String v = l == null || l.isEmpty() ? "" : l.get(0);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		List<String> all(String k) {
			List<String> l = params.get(k);
			return l == null ? new ArrayList<>() : l;
		}

		int i(String k) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** A number, or NaN. */
		double d(String k) {
			try {
				return Double.parseDouble(p(k));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	static void handle(HttpExchange ex) {
		try (ex) {
			Req r = parse(ex);
			Object reply;
			BiFunction<Store, Req, Object> f = ROUTES.get(r.path.substring(r.path.lastIndexOf('/') + 1));
			if (f != null) {
				synchronized (store) {
					reply = f.apply(store, r);
				}
			} else {
				reply = file(r.path);
			}
			if (reply == null) {
				send(ex, 404, "application/json; charset=utf-8", GSON.toJson(fail("接口不存在")).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof Raw) {
				send(ex, 200, ((Raw) reply).type, ((Raw) reply).body);
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Uploaded files by their path; any other picture path gets a plain placeholder. */
	static Raw file(String path) throws java.io.IOException {
		String key = path.startsWith("/") ? path.substring(1) : path;
		byte[] b = store.files.get(key);
		if (b != null) {
			return new Raw(key.endsWith(".png") ? "image/png" : "image/jpeg", b);
		}
		String low = key.toLowerCase();
		if (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg") || low.endsWith(".gif")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(0x808080 | (key.hashCode() & 0x7f7f7f)));
			g.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new Raw("image/png", out.toByteArray());
		}
		if (low.endsWith(".html")) {
			return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><h3>下载客户端</h3>"
					+ "<p>请在应用商店搜索本应用下载。</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	static Req parse(HttpExchange ex) throws java.io.IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.path = ex.getRequestURI().getPath();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.startsWith("multipart/")) {
			multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]);
		} else if (ct.contains("json") && body.length > 0) {
			Map<?, ?> m = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
			for (Map.Entry<?, ?> e : m.entrySet()) {
				r.add(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		} else if (body.length > 0) {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(Req r, byte[] b, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the delimiter
			byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, end));
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				Part p = new Part();
				p.name = name;
				p.filename = filename;
				p.data = data;
				r.files.add(p);
			} else if (name != null) {
				r.add(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static SSLContext sslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(DIR + "/keystore.jks")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
