/* Stand-in for Umeng's analytics / online-config SDK (not available here): events are not recorded, and the online config is a local map holding the app's one parameter, because there is no server. */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobclickAgent {
	/** Online config values by key; there is no server to fetch others from. */
	private static final Map<String, String> CONFIG = new HashMap<String, String>();
	static {
		// the app's one online parameter, as its settings on the server hold it: no forced update
		CONFIG.put("update", "");
	}
	private static volatile UmengOnlineConfigureListener onlineConfigureListener;

	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	/** Returns the online config value for key, or "" when it has none (never null). */
	public static String getConfigParams(Context context, String key) {
		String value = CONFIG.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Leaves the config as it is and, like the real SDK, answers later on the main thread:
	 * the listener registered at that time (if any) gets the current config.
	 */
	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengOnlineConfigureListener listener = onlineConfigureListener;
				if (listener != null) {
					listener.onDataReceived(new JSONObject(CONFIG));
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	public static void setDebugMode(boolean debug) {
	}
}
