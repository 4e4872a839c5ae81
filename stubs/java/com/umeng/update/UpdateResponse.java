/* Stand-in for Umeng's update SDK (not available here): the update info handed to UmengUpdateListener. */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	/** Download URL of the apk. */
	public String path;
	public String proto_ver;
	/** Size of the new apk in bytes, as a decimal string. */
	public String size;
	/** Size of the package to download in bytes, as a decimal string. */
	public String target_size;
	public boolean delta;
}
