package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与视频相关的视频<br/>
 * JSON：{total,videos:[...]}<br/>
 * @see VideosByRelated
 *
 */
public class VideosByRelatedResult implements JSONCreator {

	private static final long serialVersionUID = -1248873190564703326L;

	private int total = 0;
	private ArrayList<Video> videos = new ArrayList<Video>();

	public int getTotal()
	{
		return total;
	}

	public ArrayList<Video> getVideos()
	{
		return videos;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		videos.clear();
		if (json == null)
		{
			return;
		}
		JSONArray array = json.optJSONArray("videos");
		if (array != null)
		{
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
		total = json.optInt("total", videos.size());
	}

}
