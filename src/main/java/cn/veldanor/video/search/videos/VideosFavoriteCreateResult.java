/*
 * Reads nothing: a reply counts as success when SearchUtil returns this object instead of an
 * ErrorException or null.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.JSONCreator;

import org.json.JSONObject;

/**
 * 收藏视频的结果<br/>
 * JSON：{id}，id 为视频编号，调用者只关心是否成功<br/>
 * @see VideosFavoriteCreate
 *
 */
public class VideosFavoriteCreateResult implements JSONCreator {

	private static final long serialVersionUID = 4423891560027361918L;

	@Override
	public void createFromJSON(JSONObject json)
	{
	}

}
