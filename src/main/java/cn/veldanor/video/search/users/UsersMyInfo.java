/*
 * Request for the signed-in user's own info, sent as a POST with the client id and access token
 * copied from UserInfo at construction.
 */
package cn.veldanor.video.search.users;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

public class UsersMyInfo implements RequestPostMessage {
	public static final String TAG = UsersMyInfo.class.getSimpleName();
	
	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;

	public UsersMyInfo() {
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/myinfo.json";
	}

	@Override
	public String getParams() {
		// Builds client_id=…&access_token=… in that order.
		return "client_id=" + client_id + "&access_token=" + access_token;
	}
}
