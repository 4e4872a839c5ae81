/*
 * Builds the form body that makes the account behind access_token follow a user named by id, by
 * name or by both, for SearchUtil.requestPostConnection.
 */
package cn.veldanor.video.search.users;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 关注用户（user_id 与 user_name 至少一个）<br/>
 * 接口授权：OAuth 2.0<br/>
 * 已关注时返回 UsersException<br/>
 * @see UsersFriendshipCreateResult
 *
 */
public class UsersFriendshipCreate implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;
	private String user_id;
	private String user_name;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/friendship/create.json";
	}

	@Override
	public String getParams() {
		// client_id and access_token go in unencoded. user_id and user_name are UTF-8 URL-encoded
		// and added only when non-empty, so both may be sent; with neither set, the body holds
		// just the two credentials.
		StringBuilder buffer = new StringBuilder("client_id=" + client_id + "&access_token=" + access_token);
		try {
			if (user_id != null && user_id.length() > 0) {
				buffer.append("&user_id=" + URLEncoder.encode(user_id, "utf-8"));
			}
			if (user_name != null && user_name.length() > 0) {
				buffer.append("&user_name=" + URLEncoder.encode(user_name, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// On failure the exception is only printed, and the pairs built so far are returned.
			e.printStackTrace();
		}
		return buffer.toString();
	}
}
