package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 取消收藏视频<br/>
 * 接口授权：OAuth 2.0<br/>
 * @see VideosFavoriteDestroyResult
 *
 */
public class VideosFavoriteDestroy implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;
	private String video_id;

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/videos/favorite/destroy.json";
	}

	@Override
	public String getParams()
	{
		return "client_id=" + encode(client_id) + "&access_token=" + encode(access_token)
				+ "&video_id=" + encode(video_id);
	}

	private static String encode(String value)
	{
		if (value == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

}
