/* Stand-in for Umeng's social share SDK (not available here): hands the text to Android's own share chooser (ACTION_SEND, text/plain); the image is not shared. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class UMServiceFactory {
	private UMServiceFactory() {
	}

	/** Opens the system share chooser with the text; the image (may be null) is ignored. */
	public static void shareTo(Activity activity, String content, byte[] image) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		try {
			activity.startActivity(Intent.createChooser(send, "分享到"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
