package cn.veldanor.video.search.videos;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 批量获取视频的基本信息<br/>
 * 接口授权：匿名<br/>
 * video_ids：以逗号分隔的视频编号<br/>
 * @see VideosShowBasicBatchResult
 *
 */
public class VideosShowBasicBatch implements RequestGetMessage {

	private static final long serialVersionUID = -4715803352916140482L;

	private String client_id = UserInfo.CLIENT_ID;
	private String video_ids;

	public void setVideo_ids(String video_ids)
	{
		this.video_ids = video_ids;
	}

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/videos/show_basic_batch.json?client_id=" + encode(client_id)
				+ "&video_ids=" + encode(video_ids);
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
