/*
 * Stand-in for the game's web API that the app calls: areas and servers, roles of a server and a
 * role's job (behind the sign-in cookie of a registered account), message pages, banners, weekly
 * heroes, hero details, battles and images. It is an HTTP proxy on 127.0.0.1 (the JVM's
 * http.proxyHost/proxyPort point at it), answers from a JSON data file read with org.json (from
 * the android-all jar) and routes by path whatever the host.
 */
package standin.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebApiServer {
	private final Path mDir;
	private final JSONObject mData;
	private ServerSocket mSocket;
	private Thread mThread;

	public WebApiServer(Path dataFile) throws IOException, JSONException {
		mDir = dataFile.toAbsolutePath().getParent();
		mData = new JSONObject(new String(Files.readAllBytes(dataFile), UTF_8));
	}

	public static void main(String[] args) throws Exception {
		new WebApiServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
		Thread.currentThread().join();
	}

	public void start(int port) throws IOException {
		mSocket = new ServerSocket();
		mSocket.setReuseAddress(true);
		mSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		mThread = new Thread(() -> {
			while (!mSocket.isClosed()) {
				try {
					Socket s = mSocket.accept();
					Thread w = new Thread(() -> serve(s));
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "web-api-standin");
		mThread.setDaemon(true);
		mThread.start();
	}

	/** Closes the port; it is free again when this returns. */
	public void stop() throws IOException {
		mSocket.close();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reads one request ("GET http://host/path?query HTTP/1.1" or "GET /path ..."), answers, closes. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			String[] request = line(in).split(" ");
			String cookie = null;
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				if (h.regionMatches(true, 0, "Cookie:", 0, 7)) {
					cookie = h.substring(7);
				}
			}
			if (request.length < 2) {
				return;
			}
			String target = request[1];
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int mark = target.indexOf('?');
			Map<String, String> q = new HashMap<String, String>();
			if (mark >= 0) {
				for (String kv : target.substring(mark + 1).split("&")) {
					int eq = kv.indexOf('=');
					q.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
				}
			}
			String path = mark < 0 ? target : target.substring(0, mark);
			OutputStream out = s.getOutputStream();
			try {
				String text = answer(path, q, cookie);
				if (text != null) {
					send(out, "200 OK", "text/plain; charset=utf-8", text.getBytes(UTF_8));
				} else {
					String file = mData.getJSONObject("images").optString(path, null);
					if (file != null && Files.isRegularFile(mDir.resolve(file))) {
						send(out, "200 OK", "image/png", Files.readAllBytes(mDir.resolve(file)));
					} else {
						send(out, "404 Not Found", "text/plain", new byte[0]);
					}
				}
			} catch (JSONException e) {
				send(out, "500 Internal Server Error", "text/plain", String.valueOf(e).getBytes(UTF_8));
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The API's reply for the path, or null when the path is not an API call. */
	private String answer(String path, Map<String, String> q, String cookie) throws JSONException {
		switch (path) {
		case "/dzs/appapi2014/queryArea.php": {
			JSONArray areas = new JSONArray();
			JSONArray data = mData.getJSONArray("areas");
			for (int i = 0; i < data.length(); i++) {
				JSONObject a = data.getJSONObject(i);
				JSONArray servers = new JSONArray();
				JSONArray list = a.getJSONArray("servers");
				for (int j = 0; j < list.length(); j++) {
					JSONObject s = list.getJSONObject(j);
					servers.put(new JSONObject().put("server_id", s.getString("id")).put("server_name", s.getString("name")));
				}
				areas.put(new JSONObject().put("area", new JSONObject().put("area_id", a.getString("id"))
						.put("area_name", a.getString("name"))).put("server", servers));
			}
			return new JSONObject().put("ret", 0).put("data", areas.toString()).toString();
		}
		case "/dzs/appapi2014/queryRole.php":
		case "/dzs/appapi2014/queryRoleContnet.php": {
			if (!hasCookie(cookie, "p_uin") || !hasCookie(cookie, "p_skey") || !registered(cookie)) {
				return reply("-2", "");
			}
			JSONArray roles = server(q.get("areaId")).optJSONArray("roles");
			JSONArray names = new JSONArray();
			for (int i = 0; roles != null && i < roles.length(); i++) {
				JSONObject r = roles.getJSONObject(i);
				if (path.endsWith("Role.php")) {
					names.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")));
				} else if (r.getString("id").equals(q.get("roleId"))) {
					return reply("0", new JSONObject().put("job", r.getString("job")));
				}
			}
			return names.length() > 0 ? reply("0", names) : reply("-1", "");
		}
		case "/dzs/appapi2014/queryPush.php": {
			int page;
			try {
				page = Math.max(1, Integer.parseInt(q.get("page")));
			} catch (NumberFormatException e) {
				page = 1;
			}
			JSONArray all = mData.getJSONArray("messages");
			JSONArray items = new JSONArray();
			long size = mData.getInt("pageSize");
			for (long i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
				items.put(all.get((int) i));
			}
			return reply("0", items.toString());
		}
		case "/dzs/user/API/query.php":
			return reply("0", mData.getJSONArray("banners").toString());
		case "/m/weekhero.js":
			return "var weekHero=" + mData.getJSONArray("weekHeroes") + ";";
		case "/lol/api/herojs.php": {
			JSONObject heroes = mData.getJSONObject("heroes");
			JSONObject found = new JSONObject();
			for (String id : q.getOrDefault("p3", "").split("_")) {
				JSONObject h = heroes.optJSONObject(id);
				if (h != null) {
					JSONArray fields = new JSONArray();
					for (String f : q.getOrDefault("p2", "").split(",")) {
						fields.put(h.optString(f));
					}
					found.put(id, fields);
				}
			}
			return "var heroJs=" + encode(reply("0", found));
		}
		case "/lol/api/battle.php":
			return "var battleJs=" + encode(battles(q));
		default:
			return null;
		}
	}

	/**
	 * p0=detail: the battle p5 of area p2 as stored. p0=lastgame: the battles of area p2 that player
	 * p3 took part in, each with "team" as a list whose first team is the player's, player first.
	 */
	private String battles(Map<String, String> q) throws JSONException {
		boolean detail = "detail".equals(q.get("p0"));
		JSONArray result = new JSONArray();
		JSONArray all = mData.getJSONArray("battles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (!b.getString("area").equals(q.get("p2"))) {
				continue;
			}
			if (detail) {
				if (b.getString("battle_id").equals(q.get("p5"))) {
					result.put(b);
				}
				continue;
			}
			JSONObject teams = b.getJSONObject("team");
			JSONArray own = new JSONArray();
			JSONArray others = new JSONArray();
			for (Iterator<String> k = teams.keys(); k.hasNext();) {
				JSONArray t = teams.getJSONArray(k.next());
				int at = -1;
				for (int j = 0; j < t.length(); j++) {
					if (t.getJSONObject(j).getString("name").equals(q.get("p3"))) {
						at = j;
					}
				}
				if (at < 0) {
					others.put(t);
				} else {
					own.put(t.get(at));
					for (int j = 0; j < t.length(); j++) {
						if (j != at) {
							own.put(t.get(j));
						}
					}
				}
			}
			if (own.length() > 0) {
				JSONArray team = new JSONArray().put(own);
				for (int j = 0; j < others.length(); j++) {
					team.put(others.get(j));
				}
				result.put(new JSONObject(b.toString()).put("team", team));
			}
		}
		if (detail && result.length() == 0) {
			return reply("-1", new JSONObject());
		}
		return reply("0", new JSONObject().put("result", result));
	}

	/** The server of that id in any area, or an empty object. */
	private JSONObject server(String id) throws JSONException {
		JSONArray areas = mData.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			JSONArray servers = areas.getJSONObject(i).getJSONArray("servers");
			for (int j = 0; j < servers.length(); j++) {
				if (servers.getJSONObject(j).getString("id").equals(id)) {
					return servers.getJSONObject(j);
				}
			}
		}
		return new JSONObject();
	}

	private static String reply(String status, Object msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg).toString();
	}

	/** %-encodes the JSON but keeps its braces, so that readers find the first "{" before decoding. */
	private static String encode(String json) {
		return URLEncoder.encode(json, UTF_8).replace("%7B", "{").replace("%7D", "}");
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // "page=%s" is no valid escape
		}
	}

	/** Whether the cookie's p_uin ("o" and the zero-padded account) is in the data's "registered" list. */
	private boolean registered(String cookie) throws JSONException {
		String uin = cookieValue(cookie, "p_uin");
		JSONArray accounts = mData.getJSONArray("registered");
		for (int i = 0; uin.startsWith("o") && i < accounts.length(); i++) {
			if (uin.substring(1).replaceFirst("^0+", "").equals(accounts.getString(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasCookie(String cookie, String name) {
		return cookieValue(cookie, name).length() > 0;
	}

	/** The value of the named cookie, or "" when it is missing. */
	private static String cookieValue(String cookie, String name) {
		for (String c : cookie == null ? new String[0] : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith(name + "=")) {
				return c.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return new String(sb.toString().getBytes(ISO_8859_1), UTF_8);
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
