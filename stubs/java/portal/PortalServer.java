// Stands in for the app's server (ServerUrl.SERVER, ".../portal/"), which can't be had: the HTTP core.
// It keeps all data in memory, loaded at start from stubs/portal/seed.json, and serves the endpoints of
// ServerUrl as the app's callers send and read them (NewsApi, TopicApi, HouseApi, UserApi).
// Run: java portal.PortalServer [port (0 = any free port, default 8089)] [seedfile]
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.beltetec.util.DES3Utils;
import com.beltetec.util.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PortalServer {

	/** The sign every call carries: Md5.getMD5Str(ServerUrl.SIGN).toUpperCase(), ServerUrl.SIGN = "sign.example". */
	static final String SIGN = Md5.getMD5Str("sign.example").toUpperCase();
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String base;
	static JSONObject seed;
	static final Map<String, List<JSONObject>> db = new HashMap<>();
	static final Map<String, Endpoint> api = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static int nextId = 10000;
	static PrintStream out;

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** kind picks the failure envelope: "" {success,message}, "house" adds msgId, "result" {result:0,message}, "status" HTTP 400 {msg}. */
	static class Endpoint {
		String kind;
		Api api;
	}

	public static void main(String[] args) throws Exception {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		load(new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/portal/seed.json")), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/portal/";
		NewsApi.register();
		TopicApi.register();
		HouseApi.register();
		UserApi.register();
		server.createContext("/portal/", PortalServer::handle);
		server.start();
		out.println("PortalServer " + base);
	}

	/** Every array of objects in the seed becomes a list of records; other values stay in seed. */
	static void load(String json) throws JSONException {
		seed = new JSONObject(json);
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray a = seed.optJSONArray(key);
			if (a == null || a.length() == 0 || a.optJSONObject(0) == null)
				continue;
			List<JSONObject> list = all(key);
			for (int i = 0; i < a.length(); i++) {
				list.add(a.getJSONObject(i));
				nextId = Math.max(nextId, a.getJSONObject(i).optInt("id") + 1);
			}
		}
	}

	static void on(String path, String kind, Api a) {
		Endpoint e = new Endpoint();
		e.kind = kind;
		e.api = a;
		api.put(path, e);
	}

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		String path = ex.getRequestURI().getPath().substring("/portal/".length());
		try {
			if (path.startsWith("img/") || path.startsWith("upload/")) {
				body = path.startsWith("img/") ? png(path) : uploads.get(path);
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Req r = new Req(ex, path);
				Endpoint e = api.get(path);
				Object res;
				if (e == null) {
					r.status = 404;
					res = r.fail("接口不存在");
				} else {
					r.kind = e.kind;
					res = SIGN.equals(r.s("sign")) ? e.api.call(r) : r.fail("签名错误", "011");
				}
				status = r.status;
				body = res.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = "{\"success\":false,\"message\":\"服务器错误\",\"msg\":\"001\"}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** One request: its text params (GET query, urlencoded or multipart body) and file parts. */
	public static class Req {
		String path, kind = "";
		int status = 200;
		Map<String, String> p = new HashMap<>();
		Map<String, List<byte[]>> files = new HashMap<>();

		public Req(HttpExchange ex, String path) throws IOException {
			this.path = path;
			form(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] b = readAll(ex.getRequestBody());
			if (ct != null && ct.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find())
					multipart(b, m.group(1));
			} else if (b.length > 0) {
				form(new String(b, StandardCharsets.UTF_8));
			}
		}

		void form(String s) throws IOException {
			if (s == null || s.isEmpty())
				return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
				p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int i = indexOf(b, d, 0);
			while (i >= 0) {
				int start = i + d.length, next = indexOf(b, d, start), head = indexOf(b, "\r\n\r\n".getBytes(), start);
				if (next < 0 || head < 0 || head > next)
					break;
				String h = new String(b, start, head - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
				String name = attr(h, "name"), file = attr(h, "filename");
				if (name != null && file == null)
					p.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
				else if (name != null && data.length > 0)
					files.computeIfAbsent(name.replaceAll("\\[\\d*\\]$", ""), k -> new ArrayList<>()).add(data);
				i = next;
			}
		}

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		/** A value the client URL-encoded before sending (U(x)): decoded once more. */
		String text(String k) {
			try {
				return URLDecoder.decode(s(k), "UTF-8").trim();
			} catch (Exception e) {
				return s(k).trim();
			}
		}

		/** A value sent as typed. */
		String raw(String k) {
			return s(k).trim();
		}

		/** A DES3Utils-encoded value, or null when it does not decode. */
		String des(String k) {
			try {
				return DES3Utils.decode(s(k).replace(' ', '+'));
			} catch (Exception e) {
				return null;
			}
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The user named by userId, or null when logged out or unknown. */
		JSONObject user() {
			return find("users", s("userId"));
		}

		JSONObject fail(String message) throws JSONException {
			return fail(message, "015");
		}

		JSONObject fail(String message, String code) throws JSONException {
			if (kind.equals("result"))
				return o("result", 0, "message", message);
			if (kind.equals("status")) {
				status = 400;
				return o("msg", code, "message", message);
			}
			JSONObject f = o("success", false, "message", message);
			if (kind.equals("house")) {
				f.put("msgId", code);
				// GET_HOUSE_DETAIL parses house and its nested objects before it looks at success.
				f.put("house", o("salesStatus", o(), "buildingClass", o(), "fitment", o(), "lineId", o()));
			}
			return f;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++)
				if (b[i + j] != d[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/** A blank placeholder image: one colour picked from the name. */
	static byte[] png(String name) throws IOException {
		int w = name.contains("avatar") ? 120 : 240, h = name.contains("avatar") ? 120 : 160;
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				im.setRGB(x, y, rgb);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bo);
		return bo.toByteArray();
	}

	/** Keeps an uploaded picture and returns its path under the server. */
	static String upload(byte[] data) {
		String path = "upload/" + newId() + (data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ? ".png" : ".jpg");
		uploads.put(path, data);
		return path;
	}

	// ---- JSON and data helpers used by the endpoint classes ----

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return o;
	}

	static JSONArray arr(Collection<?> c) {
		JSONArray a = new JSONArray();
		for (Object x : c)
			a.put(x);
		return a;
	}

	static JSONObject ok(String message) throws JSONException {
		return o("success", true, "message", message);
	}

	static List<JSONObject> all(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	static JSONObject find(String kind, Object id) {
		for (JSONObject o : all(kind))
			if (String.valueOf(o.opt("id")).equals(String.valueOf(id)))
				return o;
		return null;
	}

	static List<JSONObject> where(String kind, String key, Object value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : all(kind))
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value)))
				l.add(o);
		return l;
	}

	/** Adds a record at the top (lists are kept newest first). */
	static JSONObject add(String kind, JSONObject o) throws JSONException {
		if (!o.has("id"))
			o.put("id", newId());
		if (!o.has("time"))
			o.put("time", now());
		all(kind).add(0, o);
		return o;
	}

	static int newId() {
		return nextId++;
	}

	/** The page pageModel.start (1-based) of pageModel.limit rows; without a limit the first page is everything. */
	static <T> List<T> page(Req r, List<T> l) {
		int start = r.i("pageModel.start", 1), limit = r.i("pageModel.limit", 0);
		if (limit <= 0)
			return start <= 1 ? l : new ArrayList<>();
		int from = (Math.max(start, 1) - 1) * limit;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + limit)));
	}

	static boolean has(JSONArray a, Object v) {
		return index(a, v) >= 0;
	}

	static int index(JSONArray a, Object v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (String.valueOf(a.opt(i)).equals(String.valueOf(v)))
				return i;
		return -1;
	}

	/** Adds v to the array held under key, or removes it when it is there; true when it was added. */
	static boolean toggle(JSONObject o, String key, Object v) throws JSONException {
		JSONArray a = o.optJSONArray(key);
		if (a == null)
			o.put(key, a = new JSONArray());
		int i = index(a, v);
		if (i >= 0) {
			a.remove(i);
			return false;
		}
		a.put(v);
		return true;
	}

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	static String minute(String time) {
		return time.length() > 16 ? time.substring(0, 16) : time;
	}

	/** A time as the lists show it: "刚刚", "5分钟前", "3小时前", "2天前" or the date. */
	static String ago(String time) {
		try {
			long m = (System.currentTimeMillis() - new SimpleDateFormat(TIME).parse(time).getTime()) / 60000;
			return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m < 43200 ? m / 1440 + "天前" : time.substring(0, 10);
		} catch (Exception e) {
			return time;
		}
	}

	/** An image path kept in the data, as the absolute URL the app loads. */
	static String url(String v) {
		return v == null || v.isEmpty() || v.startsWith("http") ? (v == null ? "" : v) : base + v;
	}

	/** HTML from the data with its relative image sources made absolute. */
	static String html(String v) {
		return v.replace("src=\"img/", "src=\"" + base + "img/").replace("src=\"upload/", "src=\"" + base + "upload/");
	}

	static String name(JSONObject user) {
		return user == null ? "" : user.optString("nickName");
	}

	static String avatar(JSONObject user) {
		return user == null ? "" : url(user.optString("headImg"));
	}

	static boolean contains(String s, String q) {
		return q.isEmpty() || s.contains(q);
	}

	/** A message for user to, about a reply (msgType 1) or a like (msgType 2) on news (dataType 1) or a topic post (2). */
	static void message(Object to, JSONObject from, int dataType, int msgType, Object baseId, Object replyId, String content)
			throws JSONException {
		if (to == null || String.valueOf(to).equals(String.valueOf(from.opt("id"))) || find("users", to) == null)
			return;
		add("messages", o("toUserId", to, "fromUserId", from.opt("id"), "dataType", dataType, "msgType", msgType, "baseId", baseId,
				"replyId", replyId, "content", content, "read", false));
	}
}
