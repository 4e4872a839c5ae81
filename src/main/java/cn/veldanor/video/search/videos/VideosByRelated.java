package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取与视频相关的视频<br/>
 * 接口授权：匿名<br/>
 * @see VideosByRelatedResult
 *
 */
public class VideosByRelated implements RequestGetMessage {

	private static final long serialVersionUID = 7460382147769025513L;

	private String client_id = UserInfo.CLIENT_ID;
	private String video_id;
	private int count = 20;

	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/videos/by_related.json?client_id=" + encode(client_id)
				+ "&video_id=" + encode(video_id) + "&count=" + count;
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
