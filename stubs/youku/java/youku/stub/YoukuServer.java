/*
 * Stand-in for the Youku Open API v2 server (openapi.youku.com), which cannot be reached here.
 * A small HTTP server on loopback; every answer is computed from data.json beside this class
 * and from the request. Errors use the API's error body {"error":{"code","type","description"}}.
 */
package youku.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoukuServer {
	private final HttpServer server;
	final JSONObject data;
	/** The comments of its data and those posted while it runs. */
	private final JSONArray comments;

	/** Starts the server on a free loopback port. */
	public static YoukuServer start() throws Exception {
		return new YoukuServer(0);
	}

	/** Starts the server again on the port of an earlier one. */
	public static YoukuServer start(int port) throws Exception {
		return new YoukuServer(port);
	}

	private YoukuServer(int port) throws Exception {
		data = new JSONObject(read(YoukuServer.class.getResourceAsStream("data.json")));
		comments = data.getJSONArray("comments");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The API base that replaces https://openapi.youku.com. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().startsWith("/images/")) {
			image(exchange);
			return;
		}
		if (exchange.getRequestURI().getPath().startsWith("/segments/")) {
			segment(exchange);
			return;
		}
		if (exchange.getRequestURI().getPath().startsWith("/player/getM3U8/")) {
			m3u8(exchange);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(read(exchange.getRequestBody()), params);
		JSONObject answer;
		try {
			if (exchange.getRequestURI().getPath().equals("/v2/oauth2/authorize") && !(answer = authorize(params)).has("error")) {
				// the sign-in page signs in a user of its data at once and sends the browser back with its token
				exchange.getResponseHeaders().set("Location", answer.getString("location"));
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			try {
				answer = answer(exchange.getRequestURI().getPath(), params);
			} catch (ApiError e) {
				answer = e.body();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer.has("error") ? 400 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	JSONObject answer(String path, Map<String, String> params) throws Exception {
		if (!data.optJSONObject("clients").has(String.valueOf(params.get("client_id"))))
			throw new ApiError(1001, "SystemException", "应用编号无效");
		if (path.equals("/v2/users/myinfo.json"))
			return user(tokenUser(params));
		if (path.equals("/v2/videos/by_user.json"))
			return page(videosOf(userId(params)), params);
		if (path.equals("/v2/videos/favorite/by_user.json")) {
			JSONArray ids = data.getJSONObject("favorites").optJSONArray(userId(params));
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (int i = 0; ids != null && i < ids.length(); i++)
				videos.add(video(ids.getString(i)));
			return page(videos, params);
		}
		if (path.equals("/v2/searches/video/by_keyword.json")) {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject v : all())
				if (v.getString("title").contains(params.get("keyword")))
					videos.add(video(v.getString("id")));
			return page(videos, params);
		}
		if (path.equals("/v2/searches/keyword/complete.json")) {
			Set<String> words = new LinkedHashSet<String>();
			for (JSONObject v : all())
				for (String word : v.getString("title").split(" "))
					if (word.contains(params.get("keyword")))
						words.add(word);
			JSONArray r = new JSONArray();
			for (String word : words)
				r.put(new JSONObject().put("w", word));
			return new JSONObject().put("r", r);
		}
		if (path.equals("/v2/searches/video/play_path.json")) {
			JSONObject video = video(params.get("video_id"));
			String format = FORMATS.get(params.get("format"));
			if (format == null)
				throw new ApiError(1003, "SystemException", "不支持的格式");
			JSONArray segments = segments(video, format);
			JSONObject results = new JSONObject();
			if (segments.length() > 0)
				results.put(format, segments);
			return new JSONObject().put("status", "success").put("totalseconds", video.getInt("duration")).put("results", results);
		}
		if (path.equals("/v2/videos/show.json"))
			return video(params.get("video_id"));
		if (path.equals("/v2/videos/by_related.json")) {
			JSONObject video = video(params.get("video_id"));
			List<JSONObject> related = new ArrayList<JSONObject>();
			for (JSONObject v : all())
				if (!v.getString("id").equals(video.getString("id")) && (v.getString("category").equals(video.getString("category"))
						|| v.getString("user").equals(video.getJSONObject("user").getString("id"))))
					related.add(video(v.getString("id")));
			params.put("page", "1");
			params.put("orderby", "view-count");
			return page(related, params);
		}
		if (path.equals("/v2/comments/by_video.json")) {
			video(params.get("video_id"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < comments.length(); i++)
				if (comments.getJSONObject(i).getString("video").equals(params.get("video_id")))
					list.add(comment(comments.getJSONObject(i)));
			JSONObject page = page(list, params);
			return page.put("comments", page.remove("videos"));
		}
		if (path.equals("/v2/comments/create.json")) {
			String user = tokenUser(params);
			video(params.get("video_id"));
			String id = String.valueOf(9000 + comments.length());
			// Posted comments exist only in memory, unlike on the real service, and their ids
			// count up from 9000 plus the number of comments so far.
			comments.put(new JSONObject().put("id", id).put("video", params.get("video_id")).put("content", params.get("content"))
					.put("published", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("user_name", user(user).getString("name")).put("source", "DOTA视频之家"));
			return new JSONObject().put("id", id);
		}
		if (path.equals("/v2/playlists/by_user.json")) {
			String user = userId(params);
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray playlists = data.getJSONArray("playlists");
			for (int i = 0; i < playlists.length(); i++)
				if (playlists.getJSONObject(i).getString("user").equals(user))
					list.add(playlist(playlists.getJSONObject(i)));
			JSONObject page = page(list, params);
			return page.put("playlists", page.remove("videos"));
		}
		if (path.equals("/v2/playlists/videos.json")) {
			JSONArray playlists = data.getJSONArray("playlists");
			for (int i = 0; i < playlists.length(); i++)
				if (playlists.getJSONObject(i).getString("id").equals(params.get("playlist_id"))) {
					List<JSONObject> videos = new ArrayList<JSONObject>();
					JSONArray ids = playlists.getJSONObject(i).getJSONArray("videos");
					for (int j = 0; j < ids.length(); j++)
						videos.add(video(ids.getString(j)));
					params.put("orderby", "playlist");
					return page(videos, params);
				}
			throw new ApiError(1500, "PlaylistsException", "专辑不存在");
		}
		if (path.equals("/v2/users/friendship/create.json")) {
			JSONArray followings = listOf("followings", tokenUser(params));
			String friend = userId(params);
			if (indexOf(followings, friend) >= 0)
				throw new ApiError(1301, "UsersException", "已经关注过该用户");
			followings.put(friend);
			return user(friend);
		}
		if (path.equals("/v2/users/friendship/followings.json")) {
			JSONArray ids = listOf("followings", userId(params));
			int page = Integer.parseInt(params.get("page")), count = Integer.parseInt(params.get("count"));
			JSONArray users = new JSONArray();
			for (int i = (page - 1) * count; i < Math.min(ids.length(), page * count); i++)
				users.put(user(ids.getString(i)));
			return new JSONObject().put("total", ids.length()).put("page", page).put("count", count).put("users", users);
		}
		if (path.equals("/v2/videos/show_basic_batch.json")) {
			JSONArray videos = new JSONArray();
			for (String id : params.get("video_ids").split(","))
				if (!id.isEmpty())
					videos.put(video(id));
			return new JSONObject().put("total", videos.length()).put("videos", videos);
		}
		if (path.equals("/v2/videos/favorite/by_me.json")) {
			JSONArray ids = listOf("favorites", tokenUser(params));
			List<JSONObject> videos = new ArrayList<JSONObject>();
			JSONObject times = data.getJSONObject("favorite_times").getJSONObject(tokenUser(params));
			for (int i = ids.length() - 1; i >= 0; i--)
				videos.add(video(ids.getString(i)).put("favorite_time", times.optString(ids.getString(i))));
			params.put("orderby", "favorite");
			return page(videos, params);
		}
		if (path.equals("/v2/videos/favorite/create.json") || path.equals("/v2/videos/favorite/destroy.json")) {
			JSONArray ids = listOf("favorites", tokenUser(params));
			String id = video(params.get("video_id")).getString("id");
			int index = indexOf(ids, id);
			if (path.endsWith("create.json") && index < 0) {
				ids.put(id);
				data.getJSONObject("favorite_times").getJSONObject(tokenUser(params)).put(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			} else if (path.endsWith("destroy.json") && index >= 0)
				ids.remove(index);
			else
				throw new ApiError(120020001, "VideosException", index < 0 ? "该视频不在收藏中" : "该视频已收藏过");
			return new JSONObject().put("id", id);
		}
		throw new ApiError(1002, "SystemException", "接口不存在: " + path);
	}

	/** Where the sign-in page sends the browser: the redirect_uri with a token of its data. */
	JSONObject authorize(Map<String, String> params) throws Exception {
		if (!data.getJSONObject("clients").has(String.valueOf(params.get("client_id"))))
			return new ApiError(1001, "SystemException", "应用编号无效").body();
		// Unlike a real OAuth sign-in, there is no login step: every request gets the first key of
		// tokens, whoever signs in. expires_in is a fixed 3600 that tokenUser never checks.
		String token = data.getJSONObject("tokens").keys().next();
		return new JSONObject().put("location", params.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600&token_type=bearer");
	}

	/** The user a request names by user_id or user_name. */
	String userId(Map<String, String> params) throws Exception {
		String id = params.get("user_id");
		if (id != null && data.getJSONObject("users").has(id))
			return id;
		JSONObject users = data.getJSONObject("users");
		for (Iterator<String> keys = users.keys(); keys.hasNext();) {
			String key = keys.next();
			if (users.getJSONObject(key).getString("name").equals(params.get("user_name")))
				return key;
		}
		throw new ApiError(1200, "UsersException", "用户不存在");
	}

	/** The ids of a list kept for a user (favourites, followings), changed while the server runs. */
	JSONArray listOf(String list, String user) throws Exception {
		if (!data.getJSONObject(list).has(user))
			data.getJSONObject(list).put(user, new JSONArray());
		return data.getJSONObject(list).getJSONArray(user);
	}

	static int indexOf(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++)
			if (ids.getString(i).equals(id))
				return i;
		return -1;
	}

	/** The videos of its data, as stored. */
	List<JSONObject> all() throws Exception {
		List<JSONObject> videos = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("videos");
		for (int i = 0; i < all.length(); i++)
			videos.add(all.getJSONObject(i));
		return videos;
	}

	List<JSONObject> videosOf(String user) throws Exception {
		List<JSONObject> videos = new ArrayList<JSONObject>();
		for (JSONObject v : all())
			if (v.getString("user").equals(user))
				videos.add(video(v.getString("id")));
		return videos;
	}

	/** A video as the API shows it: its uploader and image addresses filled in. */
	JSONObject video(String id) throws Exception {
		for (JSONObject v : all()) {
			if (v.getString("id").equals(id)) {
				v = new JSONObject(v.toString());
				JSONObject user = user(v.getString("user"));
				v.put("user", new JSONObject().put("id", user.get("id")).put("name", user.get("name")).put("link", user.get("link")));
				v.put("link", "http://v.youku.com/v_show/id_" + id + ".html");
				v.put("thumbnail", url() + "/images/video/" + id + ".png");
				v.put("bigThumbnail", url() + "/images/video/" + id + ".png");
				return v;
			}
		}
		throw new ApiError(120010223, "VideosException", "视频不存在");
	}

	/** One page of a video list, sorted as orderby asks: {total,page,count,videos}. */
	JSONObject page(List<JSONObject> videos, Map<String, String> params) throws Exception {
		final String order = params.containsKey("orderby") ? params.get("orderby") : "published";
		Collections.sort(videos, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (order.equals("view-count"))
					return b.optInt("view_count") - a.optInt("view_count");
				if (order.equals("published"))
					return b.optString("published").compareTo(a.optString("published"));
				return 0;
			}
		});
		int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "1");
		int count = Integer.parseInt(params.containsKey("count") ? params.get("count") : "20");
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(videos.size(), page * count); i++)
			list.put(videos.get(i));
		return new JSONObject().put("total", videos.size()).put("page", page).put("count", count).put("videos", list);
	}

	/** A comment as the API shows it: {id,content,published,user:{name},source:{name}}. */
	JSONObject comment(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.get("id")).put("content", c.get("content")).put("published", c.get("published"))
				.put("user", new JSONObject().put("name", c.get("user_name"))).put("source", new JSONObject().put("name", c.get("source")));
	}

	/** A playlist as the API shows it: its length and count from its videos, its picture from the first. */
	JSONObject playlist(JSONObject p) throws Exception {
		JSONArray ids = p.getJSONArray("videos");
		int duration = 0;
		for (int i = 0; i < ids.length(); i++)
			duration += video(ids.getString(i)).getInt("duration");
		JSONObject user = user(p.getString("user"));
		return new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("published", p.get("published"))
				.put("video_count", ids.length()).put("duration", duration)
				.put("thumbnail", video(ids.getString(0)).getString("thumbnail"))
				.put("user", new JSONObject().put("id", user.get("id")).put("name", user.get("name")));
	}

	/**
	 * The play-path formats: 4 = 3gphd, 1 = mp4, 7 = hd2, with the bytes a second of each; the m3u8
	 * player's types flv, mp4 and hd2 stand for the same three.
	 */
	static final Map<String, String> FORMATS = new HashMap<String, String>();
	static final Map<String, String> TYPES = new HashMap<String, String>();
	static final Map<String, Integer> RATES = new HashMap<String, Integer>();
	static {
		FORMATS.put("4", "3gphd");
		FORMATS.put("1", "mp4");
		FORMATS.put("7", "hd2");
		TYPES.put("flv", "3gphd");
		TYPES.put("mp4", "mp4");
		TYPES.put("hd2", "hd2");
		RATES.put("3gphd", 1000);
		RATES.put("mp4", 2000);
		RATES.put("hd2", 4000);
	}
	static final int SEGMENT_SECONDS = 420;

	/**
	 * A video's segments in a format: its duration cut into pieces of SEGMENT_SECONDS; hd2 only for
	 * videos of a quarter of an hour or more.
	 */
	JSONArray segments(JSONObject video, String format) throws Exception {
		JSONArray segments = new JSONArray();
		int duration = video.getInt("duration");
		if (format.equals("hd2") && duration < 900)
			return segments;
		for (int i = 0; i * SEGMENT_SECONDS < duration; i++) {
			int seconds = Math.min(SEGMENT_SECONDS, duration - i * SEGMENT_SECONDS);
			segments.put(new JSONObject().put("id", i).put("seconds", seconds).put("size", seconds * RATES.get(format))
					.put("url", url() + "/segments/" + video.getString("id") + "/" + format + "/" + i));
		}
		return segments;
	}

	/**
	 * The m3u8 address that the app's player plays (http://m.youku.com/player/getM3U8/vid/ID/type/TYPE/ts/TIME/v.m3u8,
	 * reached with this server as the http proxy): the video's segments in that type as a playlist.
	 */
	private void m3u8(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		JSONArray segments;
		try {
			segments = segments(video(parts[4]), TYPES.get(parts[6]));
		} catch (Exception e) {
			segments = new JSONArray(); // no such video, or no such type
		}
		if (segments.length() == 0) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StringBuilder list = new StringBuilder("#EXTM3U\n");
		for (int i = 0; i < segments.length(); i++)
			list.append("#EXTINF:").append(segments.optJSONObject(i).optInt("seconds")).append(",\n")
					.append(segments.optJSONObject(i).optString("url")).append("\n");
		byte[] body = list.toString().getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * A segment's bytes, as many as its size, starting with a line "seconds=N" that tells a player its
	 * length; a Range request gets the rest from its start.
	 */
	private void segment(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		JSONArray segments;
		try {
			segments = segments(video(parts[2]), parts[3]);
		} catch (Exception e) {
			throw new IOException(e);
		}
		int index = Integer.parseInt(parts[4]);
		if (index >= segments.length()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int size = segments.optJSONObject(index).optInt("size");
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		byte[] head = ("seconds=" + segments.optJSONObject(index).optInt("seconds") + "\n").getBytes("utf-8");
		byte[] body = new byte[size - from];
		for (int i = 0; i < body.length; i++)
			body[i] = from + i < head.length ? head[from + i] : (byte) (from + i);
		if (range != null)
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
		// at about 500 KB a second, as a line would give them
		for (int i = 0; i < body.length; i += 8192) {
			exchange.getResponseBody().write(body, i, Math.min(8192, body.length - i));
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		exchange.close();
	}

	/** The thumbnail and avatar images its data names, all one small picture. */
	private void image(HttpExchange exchange) throws IOException {
		byte[] body = readBytes(YoukuServer.class.getResourceAsStream("image.png"));
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The user id that an access_token stands for. */
	String tokenUser(Map<String, String> params) throws ApiError {
		String id = data.optJSONObject("tokens").optString(String.valueOf(params.get("access_token")), null);
		if (id == null)
			throw new ApiError(1009, "TokenException", "授权已失效，请重新登录");
		return id;
	}

	JSONObject user(String id) throws Exception {
		JSONObject user = data.optJSONObject("users").optJSONObject(id);
		if (user == null)
			throw new ApiError(1200, "UsersException", "用户不存在");
		return new JSONObject(user.toString()).put("id", id).put("avatar", url() + user.getString("avatar"))
				.put("avatar_large", url() + user.getString("avatar_large"));
	}

	static class ApiError extends Exception {
		final int code;
		final String type;

		ApiError(int code, String type, String description) {
			super(description);
			this.code = code;
			this.type = type;
		}

		JSONObject body() throws Exception {
			return new JSONObject().put("error",
					new JSONObject().put("code", code).put("type", type).put("description", getMessage()));
		}
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
		}
	}

	private static String read(InputStream in) throws IOException {
		return new String(readBytes(in), "utf-8");
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
