/* Stand-in for Umeng's social share SDK (not available here): hands the text to Android's own share chooser (ACTION_SEND, text/plain); the image is not shared. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMServiceFactory {
	private UMServiceFactory() {
	}

	/** Opens the system share chooser with the text; the image (may be null) is ignored. */
	public static void shareTo(Activity activity, String content, byte[] image) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
