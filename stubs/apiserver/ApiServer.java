// Stand-in for the web API that data/API.java calls: an HTTP server on 127.0.0.1 over Store,
// with HTTP Basic auth (not for sign-up nor for the image files), answering JSON as data/response/* reads it.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;

	private ApiServer(HttpServer server) {
		this.server = server;
		store = new Store(url());
	}

	/** Serves on 127.0.0.1 at this port (0: any free port) until stop(). */
	public static ApiServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ApiServer a = new ApiServer(s);
		s.createContext("/", a);
		s.setExecutor(a.pool);
		s.start();
		return a;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server at " + s.url() + " (-Ddayviews.api.url=" + s.url() + "), users (id username/password):");
		for (Store.User u : s.store.users.values()) {
			System.out.println("  " + u.id + " " + u.username + "/" + u.password);
		}
	}

	public void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = x.getRequestURI().getPath().substring(1);
			byte[] body = read(x.getRequestBody());
			if (path.startsWith("files/") || path.startsWith("avatars/")) {
				out = store.file(path);
				if (out == null) {
					throw new Store.Fail(404);
				}
				type = out[0] == (byte) 0xff ? "image/jpeg" : "image/png";
			} else {
				Map<String, String> p = params(x.getRequestURI().getRawQuery());
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				Map<String, byte[]> parts = null;
				if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
					p.putAll(params(new String(body, UTF8)));
				} else if (ct != null && ct.startsWith("multipart/form-data")) {
					parts = multipart(body, ct);
				}
				if (!path.endsWith(".json")) {
					throw new Store.Fail(404);
				} else if (p.get("api_key") == null || p.get("api_key").isEmpty()) {
					throw new Store.Fail(403);
				}
				List<String> a = new ArrayList<String>();
				String[] seg = path.substring(0, path.length() - 5).split("/", -1);
				StringBuilder route = new StringBuilder(x.getRequestMethod()).append(' ');
				for (int k = 0; k < seg.length; k++) {
					boolean id = k == 1 && (seg[0].equals("users") || seg[0].equals("groups")) || k > 1 && seg[k].matches("\\d+");
					if (id) {
						a.add(seg[k]);
					}
					route.append(k > 0 ? "/" : "").append(id ? "#" : seg[k]);
				}
				if (route.toString().equals("POST signup")) {
					out = store.signup(p).s.getBytes(UTF8);
				} else {
					Store.User me = auth(x.getRequestHeaders().getFirst("Authorization"));
					if (me == null) {
						throw new Store.Fail(403);
					}
					out = store.handle(me, route.toString(), a, p, parts).s.getBytes(UTF8);
				}
			}
		} catch (Store.Fail f) {
			code = f.code;
			out = Store.err(f.getMessage()).s.getBytes(UTF8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = e instanceof IllegalArgumentException ? 400 : 500;
			out = Store.err(e.toString()).s.getBytes(UTF8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	Store.User auth(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String up = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF8);
		int c = up.indexOf(':');
		return c < 0 ? null : store.auth(up.substring(0, c), up.substring(c + 1));
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> params(String s) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** The parts of a multipart/form-data body by field name, bytes as sent. */
	static Map<String, byte[]> multipart(byte[] body, String type) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (b.find()) {
			for (String part : new String(body, LATIN1).split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (n.find()) {
					String data = part.substring(h + 4);
					parts.put(n.group(1), (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(LATIN1));
				}
			}
		}
		return parts;
	}
}
