/* Stand-in for Umeng's online-config SDK (not available here): callback for MobclickAgent.updateOnlineConfig. */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
