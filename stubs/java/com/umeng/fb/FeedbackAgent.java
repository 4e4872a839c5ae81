/* Stand-in for Umeng's feedback SDK (not available here): opens this stand-in's own small FeedbackActivity, which keeps the feedback on the device because there is no Umeng server to send it to. */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Opens the feedback screen. */
	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
}
