// A small working replacement of the shop's weixinOrder backend, written from the app's callers.
// This file: the HTTP side (JDK server on 127.0.0.1, form and multipart requests, uploaded files).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend replacement's server: POST /weixinOrder/{UserServlet, StoreServlet, OrderServlet,
 * CustomerServlet, ApkServlet} with form-urlencoded or multipart/form-data fields, JSON replies;
 * uploaded files are kept in a temporary folder and served back by GET /weixinOrder/files/NAME.
 * The seed is read from the file the system property "backend.seed" names, else the class path
 * resource /backend/seed.json, else the file stubs/backend/seed.json.
 */
public class BackendServer {
	private static final String ROOT = "/weixinOrder/";
	private static final String FILES = ROOT + "files/";
	private static final List<String> SERVLETS = Arrays.asList("UserServlet", "StoreServlet", "OrderServlet",
			"CustomerServlet", "ApkServlet");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final ExecutorService pool;
	private final File files;
	private final Shop shop;
	private final String url;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		files = Files.createTempDirectory("weixinOrder-files").toFile();
		Data.Seed seed = readSeed();
		if (seed.apk != null) {
			Files.write(new File(files, seed.apk.file).toPath(),
					"placeholder APK served by the weixinOrder backend replacement\n".getBytes(StandardCharsets.UTF_8));
		}
		shop = new Shop(seed, url);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext(ROOT, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** Starts a server on 127.0.0.1 at port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend replacement did not start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return url;
	}

	/** The push ids and device type the backend keeps for the user (it has no action that reads them back). */
	public String[] pushInfo(String userId) {
		return shop.pushInfo(userId);
	}

	/** Stops serving and deletes the uploaded files. */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		for (File f : files.listFiles()) {
			f.delete();
		}
		files.delete();
	}

	/** Starts it on the port of args[0] (default 8080) and prints its url. */
	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("weixinOrder backend replacement at " + s.url());
	}

	private Data.Seed readSeed() throws IOException {
		String path = System.getProperty("backend.seed");
		InputStream in = path != null ? null : BackendServer.class.getResourceAsStream("/backend/seed.json");
		if (in == null) {
			in = new FileInputStream(path != null ? path : "stubs/backend/seed.json");
		}
		try {
			return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.Seed.class);
		} finally {
			in.close();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
			String name = path.substring(FILES.length());
			File f = new File(files, name);
			if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
							: "application/octet-stream";
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, f.length());
			OutputStream out = ex.getResponseBody();
			Files.copy(f.toPath(), out);
			out.close();
			return;
		}
		String servlet = path.substring(ROOT.length());
		if (!SERVLETS.contains(servlet)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), fields);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, fields);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), fields);
		}
		byte[] reply = gson.toJson(shop.handle(servlet, fields)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> fields) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (key.length() > 0) {
				fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts become fields; a file part is stored under a fresh name and its field is its URL. */
	private void parseMultipart(byte[] body, String contentType, Map<String, String> fields) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, dash, 0);
		while (at >= 0) {
			int start = at + dash.length + 2;
			int next = indexOf(body, dash, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			int to = Math.max(from, next - 2);
			Matcher name = NAME.matcher(head);
			Matcher file = FILENAME.matcher(head);
			if (name.find()) {
				if (!file.find()) {
					fields.put(name.group(1), new String(body, from, to - from, StandardCharsets.UTF_8));
				} else if (file.group(1).length() > 0) {
					String original = file.group(1);
					int dot = original.lastIndexOf('.');
					String ext = dot >= 0 && original.length() - dot <= 6 ? original.substring(dot).toLowerCase() : "";
					String stored = UUID.randomUUID().toString().replace("-", "") + ext;
					Files.write(new File(files, stored).toPath(), Arrays.copyOfRange(body, from, to));
					fields.put(name.group(1), url + FILES + stored);
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
