/*
 * Builds the POST request for comments that reply to the current user. The URL is fixed, and
 * getParams turns every declared field into a URL-encoded form body. The token and client id are
 * copied from UserInfo when the object is built, and count and page start at 20 and 1.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 根据回复我的评论.<br/>
 * 接口授权：OAuth 2.0
 *
 */
public class CommentsByReplyMe implements RequestPostMessage {

	private String access_token = UserInfo.ACCESS_TOKEN;
	private String client_id = UserInfo.CLIENT_ID;
	private int count = 20;
	private int page = 1;
	
	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/comments/by_reply_me.json";
	}

	@Override
	public String getParams() {
		// Each field declared on this class becomes a parameter under its own Java name, so
		// renaming a field renames the parameter sent to the server.
		Field[] fields = getClass().getDeclaredFields();
		StringBuilder params = new StringBuilder();

		int length = fields.length;
		for (int i = 0; i < length; i++)
		{
			try
			{
				Field field = fields[i];
				field.setAccessible(true);
				Object value = field.get(this);
				if (value != null)
				{
					params.append(field.getName() + "=");
				    // The value is encoded as UTF-8, so a space in a value is sent as "+".
				    params.append(URLEncoder.encode(value.toString(), "utf-8"));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (i != length - 1)
			{
				params.append("&");
			}
		}
		
		// For example, token "t" and id "c" with the default counts give pairs such as
		// access_token=t, client_id=c, count=20 and page=1, joined by "&" in the order reflection
		// returns them.
		return params.toString();
	}

}
