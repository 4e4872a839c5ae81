package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量获取的视频基本信息<br/>
 * JSON：{total,videos:[...]}，视频顺序与请求的编号顺序一致<br/>
 * @see VideosShowBasicBatch
 *
 */
public class VideosShowBasicBatchResult implements JSONCreator {

	private static final long serialVersionUID = 3185063402478516829L;

	private ArrayList<Video> videos = new ArrayList<Video>();

	public ArrayList<Video> getVideos()
	{
		return videos;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		videos.clear();
		JSONArray array = json == null ? null : json.optJSONArray("videos");
		if (array == null)
		{
			return;
		}
		for (int i = 0, length = array.length(); i < length; i++)
		{
			JSONObject item = array.optJSONObject(i);
			if (item == null)
			{
				continue;
			}
			Video video = new Video();
			video.createFromJSON(item);
			videos.add(video);
		}
	}

}
