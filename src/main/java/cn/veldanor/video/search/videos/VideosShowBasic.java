package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取单条视频的基本信息<br/>
 * 接口授权：匿名
 *
 */
public class VideosShowBasic implements RequestGetMessage {

	private static final long serialVersionUID = 1954470395326571307L;

	private String client_id = UserInfo.CLIENT_ID;
	private String video_id;

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/videos/show_basic.json?client_id=" + encode(client_id)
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
