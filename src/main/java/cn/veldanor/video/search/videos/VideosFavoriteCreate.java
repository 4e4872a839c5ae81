/*
 * Builds the form body that adds video_id to the token holder's favorites; VideosFavoriteDestroy
 * reuses the same body with another URL.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

/**
 * 收藏视频<br/>
 * 接口授权：OAuth 2.0<br/>
 * @see VideosFavoriteCreateResult
 *
 */
public class VideosFavoriteCreate implements RequestPostMessage {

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
		return "https://openapi.youku.com/v2/videos/favorite/create.json";
	}

	@Override
	public String getParams()
	{
		// Values are joined without URL encoding, and an unset video_id is sent as the text
		// "null".
		return "client_id=" + client_id + "&access_token=" + access_token + "&video_id=" + video_id;
	}

}
