package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取单条视频的详细信息<br/>
 * 接口授权：匿名<br/>
 * @see VideosShowResult
 *
 */
public class VideosShow implements RequestGetMessage {

	private static final long serialVersionUID = 8340151924632815147L;

	private String client_id = UserInfo.CLIENT_ID;
	private String video_id;
	private String ext;

	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	public void setExt(String ext)
	{
		this.ext = ext;
	}

	@Override
	public String getURL()
	{
		StringBuilder sb = new StringBuilder("https://openapi.youku.com/v2/videos/show.json?");
		sb.append("client_id=").append(encode(client_id));
		sb.append("&video_id=").append(encode(video_id));
		if (ext != null)
		{
			sb.append("&ext=").append(encode(ext));
		}
		return sb.toString();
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
