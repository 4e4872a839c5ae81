/*
 * Sends request messages to the open API and fills a JSONCreator with the reply. GET and POST both
 * go through request, which rewrites the host, sends the body if there is one, and reads the whole
 * reply as UTF-8 JSON. It then hands that JSON to the caller's result, or to a new ErrorException
 * when the reply has an error key.
 */
package cn.veldanor.video.search.util;

import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.searches.SearchesVideoByKeywordResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 优酷开放接口的请求
 */
public class SearchUtil {
	public static final String TAG = SearchUtil.class.getSimpleName();
	/**
	 * 请求地址中的接口主机, 可由系统属性 youku.api 改指别处
	 */
	public static final String API_HOST = "https://openapi.youku.com";

	/**
	 * GET 请求, 结果填入 result; 接口返回错误时得到 ErrorException, 连接失败时为 null
	 */
	public static JSONCreator requestGetConnection(RequestGetMessage message, JSONCreator result) {
		return request(message.getURL(), null, result);
	}

	/**
	 * POST 请求, 结果同 requestGetConnection
	 */
	public static JSONCreator requestPostConnection(RequestPostMessage message, JSONCreator result) {
		return request(message.getURL(), message.getParams(), result);
	}

	/**
	 * 按关键字搜索视频
	 */
	public static JSONCreator searchForKeysMessage(String keyword) {
		SearchesVideoByKeyword message = new SearchesVideoByKeyword();
		message.setKeyword(keyword);
		return requestGetConnection(message, new SearchesVideoByKeywordResult());
	}

	private static JSONCreator request(String url, String params, JSONCreator result) {
		HttpURLConnection connection = null;
		try {
			url = System.getProperty("youku.api", API_HOST) + url.substring(API_HOST.length());
			Logger.d(TAG, url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (params != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("utf-8"));
				out.close();
			}
			// Status 400 and above reads the error stream, so an API error body can still be
			// parsed.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Bytes are decoded only after the whole body is collected, so a multibyte character
			// split across two 4096-byte reads stays intact.
			JSONObject json = new JSONObject(bytes.toString("utf-8"));
			if (json.has("error")) {
				// The caller's result is replaced here, so callers must check the type of the
				// returned object rather than read the instance they passed in.
				result = new ErrorException();
			}
			result.createFromJSON(json);
			return result;
		} catch (Exception e) {
			// Any failure, whether network, stream or JSON parsing, returns null after printing
			// the trace; finally still disconnects the connection.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
