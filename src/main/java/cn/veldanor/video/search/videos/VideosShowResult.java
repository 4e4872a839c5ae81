/*
 * Wraps a show reply, whose top-level object is the video itself, in a Video.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Video;

import org.json.JSONObject;

/**
 * 单条视频的详细信息<br/>
 * JSON：视频本身 {id,title,...,user:{...}}<br/>
 * @see VideosShow
 *
 */
public class VideosShowResult implements JSONCreator {

	private static final long serialVersionUID = -6602443217353560931L;

	private Video video;

	public Video getVideo()
	{
		return video;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		// Each call makes a new Video and discards the previous one; a null json leaves that Video
		// with its empty-string defaults and a null id.
		video = new Video();
		video.createFromJSON(json);
	}

}
