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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YoukuServer {
	private final HttpServer server;
	final JSONObject data;

	/** Starts the server on a free loopback port. */
	public static YoukuServer start() throws Exception {
		return new YoukuServer();
	}

	private YoukuServer() throws Exception {
		data = new JSONObject(read(YoukuServer.class.getResourceAsStream("data.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The API base that replaces https://openapi.youku.com. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(read(exchange.getRequestBody()), params);
		JSONObject answer;
		try {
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
		throw new ApiError(1002, "SystemException", "接口不存在: " + path);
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
		return new JSONObject(user.toString()).put("id", id);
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
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("utf-8");
	}
}
