package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.JSONCreator;

import org.json.JSONObject;

/**
 * 取消收藏视频的结果<br/>
 * JSON：{id}，id 为视频编号<br/>
 * @see VideosFavoriteDestroy
 *
 */
public class VideosFavoriteDestroyResult implements JSONCreator {

	private static final long serialVersionUID = -7725603418813594627L;

	/**
	 * 视频编号
	 */
	private String id;

	@Override
	public void createFromJSON(JSONObject json)
	{
		id = json == null ? null : json.optString("id", null);
	}

}
