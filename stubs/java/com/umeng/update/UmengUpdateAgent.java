/* Stand-in for Umeng's update SDK (not available here): the update check answers "no update" unless a test has set a response. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_HAS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	private static volatile UmengUpdateListener updateListener;
	private static volatile UpdateResponse response;

	private UmengUpdateAgent() {
	}

	/**
	 * Answers later on the main thread, like the real SDK, to the listener registered at that time:
	 * status 0 with the response set by a test, otherwise status 1 (no update) with null.
	 */
	public static void update(Context context) {
		final UpdateResponse answer = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener == null) {
					return;
				}
				if (answer != null) {
					listener.onUpdateReturned(STATUS_HAS_UPDATE, answer);
				} else {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** No-op: this stand-in never pops anything up by itself. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** No-op: there is no network check here. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Tells of the new version, as the SDK's dialog does; there is no package here to download. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.version).setMessage(updateInfo.updateLog)
				.setPositiveButton("以后再说", null).show();
	}

	/** Test-only hook, never called by the app: the response later update() calls answer with (null = no update). */
	public static void setResponse(UpdateResponse updateResponse) {
		response = updateResponse;
	}
}
