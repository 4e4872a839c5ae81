/* Stand-in for Umeng's update SDK (not available here): callback for UmengUpdateAgent.update. */
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 = has update, 1 = no update, 2 = no wifi, 3 = timeout. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
