/*
 * Stand-in for the app's backend server (its web service, file server and upload socket), for
 * running and testing the app on this machine. Plain JDK: an HttpServer answers the web-service
 * methods (POST /ssp/<method>, form-encoded UTF-8) from its in-memory store and serves the files
 * under its files root at /files/; a ServerSocket receives the uploads (4-byte length, an XML
 * header with type, path and filesize, then the bytes; answers OK once they are stored).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	public static final int HTTP_PORT = 18080;
	public static final int SOCKET_PORT = 18081;
	public static final File SEED = new File("stubs/server/seed");

	private static final Gson GSON = new Gson();
	private final File root;
	private final Map<String, Function<Map<String, String>, String>> methods = new HashMap<>();
	private HttpServer http;
	private ServerSocket socket;
	/** the latest version of the app */
	public volatile String version;
	/** the users by phone number */
	public final Map<String, User> users = new HashMap<>();
	/** the advice sent by the users: phone number and text */
	public final List<String[]> advices = new ArrayList<>();

	/** A user, as the app reads it (the field names of its Reportuser). */
	public static class User {
		public String id, name, passwd, realname, calltel, addr, freezthawreason, avatarpath, active;
		public long createtime, score;
	}

	/** the news (城市动态 cgdt, 便民公告 bmgg) with their pictures, and the laws with their pages */
	public final List<JsonObject> news = new ArrayList<>(), laws = new ArrayList<>();
	/** the problem reports by event id; "state" and the handling fields change as the city handles them */
	public final Map<String, JsonObject> reports = new HashMap<>();
	/** the score a report earns its reporter */
	public static final int REPORT_SCORE = 2;
	/** the points of interest (title, address, tags, latitude, longitude) of the map searches */
	public final List<JsonObject> pois = new ArrayList<>();
	/** the 衢城趣事 posts (status "4" approved, else under review), with their media */
	public final List<JsonObject> posts = new ArrayList<>();
	/** the answers of the two security questions ("a1:a2") by phone number */
	private final Map<String, String> answers = new HashMap<>();

	public StandInServer(File root) {
		this.root = root;
		methods.put("checkVersion", p -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><version><latest>" + version
				+ "</latest><newversion>" + (compareVersions(version, p.get("version")) > 0) + "</newversion></version>");
		methods.put("loginUser", p -> {
			User u = users.get(p.get("calltel"));
			return u == null ? "hadlogin" : !u.passwd.equals(p.get("password")) ? "passworderror" : GSON.toJson(u);
		});
		methods.put("getRegisterNum", p -> users.containsKey(p.get("telphone")) ? "hadman" : "good_telphone");
		methods.put("getYzm", p -> users.containsKey(p.get("telphone")) ? "good_telphone" : "error");
		methods.put("registerUser", p -> {
			if (users.containsKey(p.get("calltel"))) {
				return "hadregister";
			}
			if (!p.get("yzm").matches("[^:]+:[^:]+")) {
				return "no_ans";
			}
			User u = new User();
			u.id = String.valueOf(users.size() + 1);
			u.name = p.get("username");
			u.passwd = p.get("password");
			u.realname = p.get("realname");
			u.calltel = p.get("calltel");
			u.addr = p.get("address");
			u.active = "1";
			u.createtime = System.currentTimeMillis();
			users.put(u.calltel, u);
			answers.put(u.calltel, p.get("yzm"));
			return "success";
		});
		methods.put("changPwd", p -> {
			User u = users.get(p.get("telphone"));
			if (u == null) {
				return "error";
			}
			if (!p.get("yzm").equals(answers.get(u.calltel))) {
				return "ans_error";
			}
			u.passwd = p.get("pwd");
			return "good";
		});
		methods.put("modifyUser", p -> {
			User u = users.get(p.get("calltel"));
			if (u == null || !u.passwd.equals(p.get("password"))) {
				return "error";
			}
			u.name = p.get("username");
			u.realname = p.get("realname");
			u.addr = p.get("address");
			return "success";
		});
		methods.put("getUserIntegral", p -> users.containsKey(p.get("calltel")) ? String.valueOf(users.get(p.get("calltel")).score) : "");
		methods.put("avatar_upload", p -> {
			User u = users.get(p.get("calltel"));
			String path = p.get("path");
			File f = resolve(path.split(";")[0]);
			if (u == null || f == null || !f.isFile()) {
				return "error";
			}
			u.avatarpath = path;
			return "good," + path;
		});
		methods.put("getNewsList", p -> {
			JsonArray list = new JsonArray();
			news.stream().filter(n -> n.get("type").getAsString().equals(p.get("type")))
					.sorted((a, b) -> Long.compare(b.get("createtime").getAsLong(), a.get("createtime").getAsLong()))
					.forEach(n -> list.add(without(n, "medias", "note")));
			return list.toString();
		});
		methods.put("getNewsnotesBean", p -> find(news, p.get("id")).map(n -> without(n, "medias").toString()).orElse(""));
		methods.put("getNnmedias", p -> find(news, p.get("nnId")).map(n -> n.get("medias").toString()).orElse(""));
		methods.put("getLawsList", p -> {
			JsonArray list = new JsonArray();
			laws.forEach(l -> list.add(without(l, "html")));
			return list.toString();
		});
		methods.put("getLawHtml", p -> find(laws, p.get("lawid")).map(l -> l.get("html").getAsString()).orElse(""));
		methods.put("sendMsg", p -> {
			String id = java.util.UUID.randomUUID().toString().replace("-", "");
			JsonObject r = new JsonObject();
			p.forEach(r::addProperty);
			for (String f : new String[]{"fqtype", "fqreason", "msgresult", "unit", "dealadvice", "touseradvice"}) {
				r.addProperty(f, "");
			}
			r.addProperty("state", "已受理");
			r.add("media", new JsonArray());
			reports.put(id, r);
			User u = users.get(p.get("reportPhone"));
			if (u != null) {
				u.score += REPORT_SCORE;
			}
			return reply(1, "<eventid>" + id + "</eventid><score>" + REPORT_SCORE + "</score>");
		});
		methods.put("sendMsgMedialist", p -> {
			JsonObject r = reports.get(p.get("msgId"));
			String[] types = p.get("mediaType").split(";"), paths = p.get("path").split(";");
			if (r == null) {
				return reply(0, "");
			}
			for (int i = 0; i < paths.length; i++) {
				File f = resolve(paths[i]);
				if (!f.isFile()) {
					return reply(0, "");
				}
				JsonObject m = new JsonObject();
				m.addProperty("mediatype", types[i]);
				m.addProperty("mediapath", paths[i]);
				r.getAsJsonArray("media").add(m);
			}
			return reply(1, "");
		});
		methods.put("getMsgstate", p -> {
			StringBuilder items = new StringBuilder();
			for (String id : p.get("msgidlist").split(";")) {
				JsonObject r = reports.get(id);
				if (r != null) {
					items.append("<item><msgid>").append(id).append("</msgid>");
					for (String f : new String[]{"state", "fqtype", "fqreason", "msgresult", "unit", "dealadvice", "touseradvice"}) {
						items.append('<').append(f).append('>').append(xml(r.get(f).getAsString())).append("</").append(f).append('>');
					}
					items.append("</item>");
				}
			}
			return reply(1, items.toString());
		});
		methods.put("getQwblListByCallet", p -> {
			String callet = p.get("callet"), isSelf = p.get("isSelf"), curtime = p.get("curtimeString"), first = p.get("firstTime");
			if (callet.isEmpty() && isSelf.isEmpty()) {
				return "[]";
			}
			List<JsonObject> kept = new ArrayList<>();
			for (JsonObject q : posts) {
				boolean mine = callet.isEmpty() || q.get("title").getAsString().endsWith("@#@" + callet);
				if (mine && ("0".equals(isSelf) || "4".equals(q.get("status").getAsString()))
						&& (curtime.isEmpty() ? first.isEmpty() || time(q) <= Long.parseLong(first) : time(q) > Long.parseLong(curtime))) {
					kept.add(q);
				}
			}
			kept.sort((a, b) -> Long.compare(time(b), time(a)));
			if (curtime.isEmpty()) {
				int n = Math.max(1, Integer.parseInt(p.get("_pageNum"))), c = Integer.parseInt(p.get("_pageCount"));
				kept = kept.subList(Math.min(kept.size(), (n - 1) * c), Math.min(kept.size(), n * c));
			}
			JsonArray list = new JsonArray();
			kept.forEach(list::add);
			return list.toString();
		});
		methods.put("deleteQwbl", p -> posts.removeIf(q -> q.get("id").getAsString().equals(p.get("qwblId"))) ? "0" : "1");
		methods.put("qwbl_upload", p -> {
			JsonObject q = new JsonObject();
			String id = java.util.UUID.randomUUID().toString().replace("-", "");
			long now = System.currentTimeMillis();
			User u = users.get(p.get("calltel"));
			q.addProperty("id", id);
			q.addProperty("title", p.get("username") + "@#@" + p.get("calltel"));
			q.addProperty("text", p.get("text"));
			q.addProperty("location", p.get("location"));
			q.addProperty("status", "0");
			q.addProperty("fromcalltel", u == null ? null : u.avatarpath);
			q.addProperty("createtime", now);
			q.addProperty("fbtime", now);
			q.add("sspQwblmedias", new JsonArray());
			posts.add(q);
			return id;
		});
		methods.put("qwblmedia_upload", p -> {
			Optional<JsonObject> q = find(posts, p.get("qwblid"));
			String[] types = p.get("mediaType").split(";"), paths = p.get("path").split(";");
			if (!q.isPresent()) {
				return "error";
			}
			for (int i = 0; i < paths.length; i++) {
				File f = resolve(paths[i]);
				if (!f.isFile()) {
					return "error";
				}
				JsonObject m = new JsonObject();
				m.addProperty("medianame", f.getName());
				m.addProperty("mediapath", paths[i]);
				m.addProperty("mediatype", types[i]);
				q.get().getAsJsonArray("sspQwblmedias").add(m);
			}
			return "good";
		});
		methods.put("addAdvice", p -> {
			if (p.get("content").isEmpty()) {
				return "error";
			}
			advices.add(new String[]{p.get("calltel"), p.get("content")});
			return "success";
		});
	}

	/** Loads the seed data, lays out the files root and starts listening on this machine. */
	public StandInServer start() throws IOException {
		reset();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.createContext("/ssp/", this::webService);
		http.createContext("/files/", this::file);
		http.createContext("/baidu/", this::baidu);
		http.start();
		socket = new ServerSocket(SOCKET_PORT, 50, loopback);
		Thread t = new Thread(this::acceptUploads, "upload-socket");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		http.stop(0);
		socket.close();
	}

	/** Back to the seed data: the store and the files root. */
	public synchronized void reset() throws IOException {
		Properties seed = new Properties();
		try (InputStream in = new FileInputStream(new File(SEED, "seed.properties"))) {
			seed.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		version = seed.getProperty("version");
		users.clear();
		answers.clear();
		for (JsonElement e : seedArray("users.json")) {
			User u = GSON.fromJson(e, User.class);
			users.put(u.calltel, u);
			answers.put(u.calltel, e.getAsJsonObject().get("answers").getAsString());
		}
		advices.clear();
		news.clear();
		seedArray("news.json").forEach(e -> news.add(e.getAsJsonObject()));
		laws.clear();
		seedArray("laws.json").forEach(e -> laws.add(e.getAsJsonObject()));
		pois.clear();
		seedArray("pois.json").forEach(e -> pois.add(e.getAsJsonObject()));
		reports.clear();
		posts.clear();
		seedArray("posts.json").forEach(e -> posts.add(e.getAsJsonObject()));
		copyTree(new File(SEED, "files"), root);
		File apk = new File(root, "soft/qzssp.apk");
		apk.getParentFile().mkdirs();
		byte[] body = new byte[4096];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		Files.write(apk.toPath(), body);
	}

	private static long time(JsonObject post) {
		return post.get("createtime").getAsLong();
	}

	/** The reply of the report methods: a result code (1 = accepted) and more elements. */
	private static String reply(int code, String more) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultcode>" + code + "</resultcode>" + more + "</result>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The Baidu stand-ins' searches. GET /baidu/geocoder?location=lat,lng answers the address of
	 * the nearest place; GET /baidu/nearby?location=lng,lat&radius=&tags=&page_index=&page_size=
	 * answers, as JSON {poiList}, that page of the places within the radius whose tags
	 * hold the tag ("" = all), nearest first, each with its distance in whole metres.
	 */
	private void baidu(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
		String[] at = q.getOrDefault("location", "0,0").split(",");
		String reply;
		synchronized (this) {
			if (ex.getRequestURI().getPath().endsWith("/nearby")) {
				double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
				int radius = Integer.parseInt(q.get("radius")), size = Integer.parseInt(q.get("page_size"));
				List<JsonObject> found = new ArrayList<>();
				for (JsonObject o : pois) {
					if (distance(o, lat, lng) <= radius && o.get("tags").getAsString().contains(q.getOrDefault("tags", ""))) {
						JsonObject hit = o.deepCopy();
						hit.addProperty("distance", Math.round(distance(o, lat, lng)));
						found.add(hit);
					}
				}
				found.sort(java.util.Comparator.comparingLong(o -> o.get("distance").getAsLong()));
				int from = Math.min(found.size(), Integer.parseInt(q.get("page_index")) * size);
				JsonArray page = new JsonArray();
				found.subList(from, Math.min(found.size(), from + size)).forEach(page::add);
				JsonObject result = new JsonObject();
				result.add("poiList", page);
				reply = result.toString();
			} else {
				double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
				reply = pois.stream().min(java.util.Comparator.comparingDouble(o -> distance(o, lat, lng)))
						.map(o -> o.get("address").getAsString()).orElse("");
			}
		}
		send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** Metres from the place to the point. */
	static double distance(JsonObject place, double lat, double lng) {
		double dLat = Math.toRadians(place.get("latitude").getAsDouble() - lat);
		double dLng = Math.toRadians(place.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
		return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	private static JsonArray seedArray(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(SEED, name).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	private static Optional<JsonObject> find(List<JsonObject> list, String id) {
		return list.stream().filter(o -> o.get("id").getAsString().equals(id)).findFirst();
	}

	/** A copy of the object without the given members. */
	private static JsonObject without(JsonObject o, String... names) {
		JsonObject copy = o.deepCopy();
		for (String n : names) {
			copy.remove(n);
		}
		return copy;
	}

	/** Compares dotted version numbers part by part ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void webService(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/ssp/".length());
		Function<Map<String, String>, String> m = methods.get(method);
		if (m == null) {
			send(ex, 404, ("no method " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply;
		synchronized (this) {
			reply = m.apply(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private void file(HttpExchange ex) throws IOException {
		File f = resolve(ex.getRequestURI().getPath().substring("/files/".length()));
		if (!f.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A relative path under the files root; empty parts ("//") are skipped. */
	public File resolve(String path) {
		File f = root;
		for (String part : path.split("/")) {
			if (!part.isEmpty() && !part.equals(".")) {
				f = new File(f, part);
			}
		}
		return f;
	}

	private void acceptUploads() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				s.setSoTimeout(30000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] header = new byte[in.readInt()];
				in.readFully(header);
				String xml = new String(header, StandardCharsets.UTF_8);
				String type = tag(xml, "type");
				File f = resolve(("avatar".equals(type) ? "avatar/" : "media/") + tag(xml, "path"));
				long size = Long.parseLong(tag(xml, "filesize"));
				f.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(f)) {
					byte[] buf = new byte[8192];
					for (long left = size; left > 0; ) {
						int n = in.read(buf, 0, (int) Math.min(buf.length, left));
						if (n < 0) {
							throw new IOException("upload cut short");
						}
						os.write(buf, 0, n);
						left -= n;
					}
				}
				s.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.err.println("upload failed: " + e);
				}
			}
		}
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static void copyTree(File from, File to) throws IOException {
		File[] list = from.listFiles();
		if (list == null) {
			return;
		}
		to.mkdirs();
		for (File f : list) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				copyTree(f, t);
			} else {
				Files.copy(f.toPath(), t.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Starts the server alone, with its files under target/server-files. */
	public static void main(String[] args) throws IOException {
		new StandInServer(new File("target/server-files")).start();
		System.out.println("stand-in server: http://127.0.0.1:" + HTTP_PORT + "/ssp/ (web service), /files/ (files), upload socket on port " + SOCKET_PORT);
	}
}
