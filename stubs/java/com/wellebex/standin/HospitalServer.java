/*
 * Stand-in hospital server (stands in for the hospital's cloud, which can't be had here): HTTP on
 * com.sun.net.httpserver, sessions (cookie sid -> user id), the JSON API (POST, routed on request_type
 * to ShopApi, PatientApi, UserApi, HospitalApi, BookingApi), images under /files/, article pages under
 * /articles/ and the survey pages under /survey/. The store is the seed files merged into one JSONObject.
 */
package com.wellebex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class HospitalServer {
	/** 种子数据文件(类路径 /standin/)，顶层键合并为一个存储。 */
	static final String[] SEEDS = { "hospital.json", "shop.json" };

	private final HttpServer http;
	/** 全部内存数据。 */
	public final JSONObject data;
	/** 会话：sid -> 用户编号(匿名为 "")。 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	private HospitalServer(int port) throws IOException {
		data = new JSONObject();
		for (String name : SEEDS) {
			InputStream in = HospitalServer.class.getResourceAsStream("/standin/" + name);
			if (in == null) continue;
			try {
				JSONObject seed = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
				for (Iterator<String> it = seed.keys(); it.hasNext();) {
					String k = it.next();
					data.put(k, seed.get(k));
				}
			} catch (JSONException e) {
				throw new IOException(name + ": " + e.getMessage());
			}
		}
		try {
			BookingApi.seed(data);
		} catch (JSONException e) {
			throw new IOException("schedules: " + e.getMessage());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static HospitalServer start(int port) throws IOException {
		return new HospitalServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		HospitalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Stand-in hospital server at " + s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// 地址可能以 "//" 开头(调查页是 base + "/survey/...")，URI 会把它当主机名，所以自己拆。
			String[] uri = ex.getRequestURI().toString().split("\\?", 2);
			String path = URLDecoder.decode(uri[0], StandardCharsets.UTF_8).replaceAll("/+", "/").replaceFirst("^/", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
			String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"), "sid");
			String user = sid == null ? null : sessions.get(sid);
			if ("".equals(user)) user = null;
			if ("POST".equals(ex.getRequestMethod())) {
				api(ex, uri.length > 1 ? path + "?" + uri[1] : path, sid, user, base);
			} else {
				page(ex, path, query(uri.length > 1 ? uri[1] : null), user, base);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"msg\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** JSON 请求：依次问各 API，第一个非 null 的回答为准。 */
	private void api(HttpExchange ex, String path, String sid, String user, String base) throws IOException {
		int status = 200;
		JSONObject ans;
		try {
			JSONObject req = new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
			Ctx ctx = new Ctx(req, path, user, base, data);
			ans = ShopApi.handle(ctx);
			if (ans == null) ans = PatientApi.handle(ctx);
			if (ans == null) ans = UserApi.handle(ctx);
			if (ans == null) ans = HospitalApi.handle(ctx);
			if (ans == null) ans = BookingApi.handle(ctx);
			if (ans == null) throw new ApiError(404, "未知请求");
			int type = ctx.type();
			if ("api".equals(path) && (type == 256 || type == 257 || type == 258 || type == 515)) {
				// 登录/注册：新会话，记住用户编号(匿名登录没有 id)。
				String newSid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(newSid, ans.optString("id", ""));
				ex.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/");
			} else if ("api".equals(path) && type == 259 && sid != null) {
				sessions.remove(sid);
			}
			ans = (JSONObject) abs(ans, base);
		} catch (ApiError e) {
			status = e.status;
			ans = obj("msg", e.getMessage());
		} catch (JSONException e) {
			status = 400;
			ans = obj("msg", "请求格式错误");
		}
		send(ex, status, "application/json; charset=utf-8", ans.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET：图片、文章页、调查页。 */
	private void page(HttpExchange ex, String path, Map<String, String> q, String user, String base) throws IOException {
		String[] p = path.split("/");
		if (p.length == 2 && "files".equals(p[0]) && p[1].matches("\\w[\\w.-]*")) {
			InputStream in = HospitalServer.class.getResourceAsStream("/files/" + p[1]);
			if (in != null) {
				send(ex, 200, p[1].endsWith(".png") ? "image/png" : "application/octet-stream", read(in));
				return;
			}
		} else if (p.length == 2 && "articles".equals(p[0]) && p[1].endsWith(".html")) {
			JSONObject a = find(data.optJSONArray("articles"), "id", p[1].substring(0, p[1].length() - 5));
			if (a != null) {
				html(ex, a.optString("title"), "<p style=\"color:gray\">" + esc(a.optString("created_time")) + "</p><p>"
						+ esc(a.optString("content")) + "</p>");
				return;
			}
		} else if (p.length == 7 && path.startsWith("survey/v1/hospitals/") && "templates".equals(p[4])
				&& find(data.optJSONArray("hospitals"), "id", p[3]) != null) {
			InputStream in = HospitalServer.class.getResourceAsStream("/survey/" + p[5] + ".html");
			String u = q.containsKey("u") ? q.get("u") : (user == null ? "" : user);
			if (in != null && "content.html".equals(p[6])) {
				String t = new String(read(in), StandardCharsets.UTF_8).replace("{u}", esc(u));
				send(ex, 200, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (in != null && "answers.html".equals(p[6])) {
				// 提交的答卷留在 survey_answers 里。
				JSONObject answers = new JSONObject(q);
				JSONArray all = arr(data, "survey_answers");
				all.put(obj("hid", p[3], "template", p[5], "user", u, "answers", answers, "time", now()));
				html(ex, "提交成功", "<p>感谢您参与满意度调查！</p>");
				return;
			}
		}
		send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		String t = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String cookie(String header, String name) {
		if (header == null) return null;
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) return kv[1];
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) for (String part : raw.split("&")) {
			String[] kv = part.split("=", 2);
			m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- 各 API 共用的 JSON 小工具 ----

	/** 回答里 "@/x" 形式的字符串换成 base + x(绝对地址)；返回副本，存储不变。 */
	static Object abs(Object v, String base) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, r = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				r.put(k, abs(o.get(k), base));
			}
			return r;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, r = new JSONArray();
			for (int i = 0; i < a.length(); i++) r.put(abs(a.get(i), base));
			return r;
		}
		if (v instanceof String && ((String) v).startsWith("@/")) return base + ((String) v).substring(2);
		return v;
	}

	/** obj("k1", v1, "k2", v2...)；null 值不放。 */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** 存储里的数组(没有就建一个)。 */
	static JSONArray arr(JSONObject data, String key) {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(key, a);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return a;
	}

	/** 数组中 key 等于 value 的第一个对象。 */
	static JSONObject find(JSONArray a, String key, String value) {
		if (a == null || value == null) return null;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null))) return o;
		}
		return null;
	}

	/** 登录用户的记录；未登录 -> 401。 */
	static JSONObject me(Ctx c) throws ApiError {
		JSONObject u = c.user == null ? null : find(c.data.optJSONArray("users"), "user_id", c.user);
		if (u == null) throw new ApiError(401, "请先登录");
		return u;
	}

	/** 新编号：前缀 + 递增序号(存于 data.seq)。 */
	static String nextId(JSONObject data, String prefix) {
		int n = data.optInt("seq", 100) + 1;
		try {
			data.put("seq", n);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return prefix + n;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
