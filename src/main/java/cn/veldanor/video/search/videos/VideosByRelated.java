/*
 * Request for videos related to the one given by video_id, built by BaseSearches on the by_related
 * endpoint; the URI ends in "?" for the query that follows.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取与视频相关的视频<br/>
 * 接口授权：匿名<br/>
 * @see VideosByRelatedResult
 *
 */
public class VideosByRelated extends BaseSearches {

	private static final long serialVersionUID = 7460382147769025513L;

	private String video_id;

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/by_related.json?";
	}

}
