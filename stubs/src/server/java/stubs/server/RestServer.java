// Stand-in for the app's REST back end at BaseInfo.url ("http://host/benben"): POST url + "/rest/..." with a raw
// JSON object of strings, reply {"code":"0000"|other,"msg":...,"data":...}; GET serves uploaded pictures, placeholder
// images, articles, the update file that setNewVersion announces and the wire-out form's documents.
// Core only: paths live in area classes (stubs.server.*Api implementing RestServer.Api), found on the class path
// and registered at start. Shared in-memory state: customers and SMS codes.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RestServer {

	/** An area of paths; a public class stubs.server.XxxApi with a no-argument constructor is registered by itself. */
	public interface Api {
		void register(RestServer s);
	}

	/** Returns the reply object (usually ok(...) or fail(...)), turned into JSON. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** The request's JSON object; s(key) gives "" for a missing key. */
	public static class Req extends LinkedHashMap<String, String> {
		public String path;
		/** The raw body and its Content-Type; a multipart/form-data body is left to the handler to read. */
		public byte[] raw;
		public String type;

		public String s(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}
	}

	public static class Customer {
		public String phone, pwd = "", userName = "", sex = "", email = "", idCard = "", image = "", appSign = "",
				ename = "", usename = "", inviteCode = "", deviceToken = "";
		public final Set<String> interests = new TreeSet<String>();
		/** Coin balance, shared by the areas that give or take coins. */
		public double coins = 1000;
		/** Watched stock codes, in the order added. */
		public final List<String> watchlist = Collections.synchronizedList(new ArrayList<String>());
		/** Further state of an area, under keys that area names. */
		public final Map<String, Object> data = new java.util.concurrent.ConcurrentHashMap<String, Object>();
	}

	public static final String PREFIX = "/benben";
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Random random = new Random();
	public final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private Map<String, Object> newVersion;
	/** Uploaded pictures by path ("/img/name.png"), served as uploaded. */
	public final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	public RestServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "RestServer");
			t.setDaemon(true);
			return t;
		}));
		registerAreas();
		// started from a daemon thread so that the dispatcher thread is a daemon too and lets the JVM exit
		Thread t = new Thread(http::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized RestServer on(String path, Handler h) {
		if (handlers.put(path, h) != null) {
			throw new IllegalStateException("path registered twice: " + path);
		}
		return this;
	}

	public void add(Api api) {
		api.register(this);
	}

	/** Registers every public stubs.server.*Api class found in this package's class-path folders. */
	private void registerAreas() throws IOException {
		Set<String> names = new TreeSet<String>();
		for (URL u : Collections.list(getClass().getClassLoader().getResources("stubs/server"))) {
			if (!"file".equals(u.getProtocol())) continue;
			String[] files;
			try {
				files = new File(u.toURI()).list();
			} catch (java.net.URISyntaxException e) {
				continue;
			}
			for (String f : files == null ? new String[0] : files) {
				if (f.endsWith("Api.class") && !f.contains("$")) names.add(f.substring(0, f.length() - 6));
			}
		}
		for (String n : names) {
			try {
				Class<?> c = Class.forName("stubs.server." + n);
				if (Api.class.isAssignableFrom(c) && !c.isInterface()) add((Api) c.getConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- replies

	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static Map<String, Object> ok(Object data) {
		return ok("成功", data);
	}

	public static Map<String, Object> ok(String msg, Object data) {
		return obj("code", "0000", "msg", msg, "data", data == null ? "" : data);
	}

	public static Map<String, Object> fail(String code, String msg) {
		return obj("code", code, "msg", msg, "data", "");
	}

	// ---- shared state

	public synchronized Customer customer(String customerNo) {
		return customers.get(customerNo);
	}

	/** The customer when app_sign matches, else null. */
	public synchronized Customer signed(String customerNo, String appSign) {
		Customer c = customers.get(customerNo);
		return c != null && c.appSign.equals(appSign) ? c : null;
	}

	/** "Sends" a new 6-digit SMS code to phone and records it. */
	public synchronized String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("RestServer: SMS code " + code + " to " + phone);
		return code;
	}

	/** The last code sent to phone and not yet used, or null. */
	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	/** True when code is the phone's pending code; the code is then used up. */
	public synchronized boolean useSms(String phone, String code) {
		if (code == null || code.isEmpty() || !code.equals(sms.get(phone))) return false;
		sms.remove(phone);
		return true;
	}

	public synchronized String newToken() {
		return String.format("%016x", random.nextLong());
	}

	/** Makes /rest/app/version/getLast offer a newer version; null again with clearNewVersion(). */
	public synchronized void setNewVersion(String versionName, int versionCode, String content, boolean force, int filesize) {
		newVersion = obj("version_name", versionName, "version_code", String.valueOf(versionCode), "content", content,
				"forceupdate", force ? "1" : "0", "filesize", String.valueOf(filesize), "url", getUrl() + "/download/app.apk");
	}

	public synchronized void clearNewVersion() {
		newVersion = null;
	}

	public synchronized Map<String, Object> getNewVersion() {
		return newVersion;
	}

	/** "path body" of every POST so far, in order. */
	public List<String> requests() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	public String imageUrl(String name) {
		return getUrl() + "/img/" + name + ".png";
	}

	// ---- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(PREFIX)) path = path.substring(PREFIX.length());
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] raw = ex.getRequestBody().readAllBytes();
				String body = new String(raw, StandardCharsets.UTF_8);
				log.add(path + " " + body);
				Handler h;
				synchronized (this) {
					h = handlers.get(path);
				}
				if (h == null) {
					System.err.println("RestServer: no handler for " + path);
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				Req req = new Req();
				req.path = path;
				req.raw = raw;
				req.type = ex.getRequestHeaders().getFirst("Content-Type");
				boolean multipart = req.type != null && req.type.startsWith("multipart/form-data");
				JsonElement e = body.trim().isEmpty() || multipart ? null : JsonParser.parseString(body);
				if (e != null && e.isJsonObject()) {
					for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
						JsonElement v = f.getValue();
						req.put(f.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				}
				Object reply;
				synchronized (this) {
					reply = h.handle(req);
				}
				send(ex, 200, "application/json;charset=UTF-8", ascii(GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/article/")) {
				String n = path.substring("/article/".length());
				Req q = new Req();
				q.put("id", n);
				Object page;
				synchronized (this) {
					page = handlers.get("/article").handle(q);
				}
				// NewsApi's article where it has one, else a plain page of the number (the cash guide's pages)
				String html = page != null ? (String) page : "<html><head><meta charset=\"utf-8\"><title>Article " + n
						+ "</title></head><body><h1>Article " + n
						+ "</h1><p>Stand-in article text " + n + ".</p></body></html>";
				send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/download/app.apk") && getNewVersion() != null) {
				// a placeholder of the announced size: the version's name, then zeros
				Map<String, Object> v = getNewVersion();
				byte[] b = java.util.Arrays.copyOf(("update " + v.get("version_name")).getBytes(StandardCharsets.UTF_8),
						Integer.parseInt((String) v.get("filesize")));
				send(ex, 200, "application/vnd.android.package-archive", b);
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)$") || path.startsWith("/img/")) {
				send(ex, 200, "image/png", images.containsKey(path) ? images.get(path) : png(path));
			} else if (path.matches("/down/(yhhc|ylcj)\\.pdf")) {
				send(ex, 200, "application/pdf", pdf(path.substring("/down/".length())));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}

	/** Non-ASCII as \\uXXXX, so the reply reads the same whatever charset the client decodes with. */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 128) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/** A 16x16 PNG of one colour picked from the path. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Math.abs(path.hashCode()) % 360) / 360f, 0.5f, 0.9f);
		for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	/** A one-page PDF that reads "Stand-in document" and the file name. */
	static byte[] pdf(String name) {
		String text = "BT /F1 18 Tf 72 720 Td (Stand-in document " + name + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
