/* Stand-in for Baidu's mobile ads SDK (not available here): callbacks of AdView, which this stand-in never fires. */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdClick(JSONObject response);

	void onAdFailed(String reason);

	void onAdReady(AdView adView);

	void onAdShow(JSONObject response);

	void onAdSwitch();

	void onVideoClickAd();

	void onVideoClickClose();

	void onVideoClickReplay();

	void onVideoError();

	void onVideoFinish();

	void onVideoStart();
}
