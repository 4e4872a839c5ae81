/*
 * GET request for a video's playable address in a chosen format, with all parameters concatenated
 * straight into the URL.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

/**
 * 获取视频的播放路径<br/>
 * format: 4=3gphd 1=mp4 7=hd2 6=m3u8<br/>
 * @see SearchesPlayPathResult
 *
 */
public class SearchesPlayPath implements RequestGetMessage {

	private static final long serialVersionUID = -1590463470381513564L;

	private String client_id = UserInfo.CLIENT_ID;
	private String video_id;
	private int format;

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	@Override
	public String getURL()
	{
		// Values are not URL-encoded; an unset format sends 0 and an unset video_id sends the text
		// "null". For example, video_id X1 with format 1 ends in "&video_id=X1&format=1".
		return "https://openapi.youku.com/v2/searches/video/play_path.json?client_id=" + client_id
				+ "&video_id=" + video_id + "&format=" + format;
	}

}
