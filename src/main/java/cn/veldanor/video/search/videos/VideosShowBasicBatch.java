/*
 * Request for the basic details of several videos in one call on the show_basic_batch endpoint,
 * built by BaseSearches.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/**
 * 批量获取视频的基本信息<br/>
 * 接口授权：匿名<br/>
 * video_ids：以逗号分隔的视频编号<br/>
 * @see VideosShowBasicBatchResult
 *
 */
public class VideosShowBasicBatch extends BaseSearches {

	private static final long serialVersionUID = -4715803352916140482L;

	/**
	 * Comma-separated ids, e.g. "a1,b2,c3" for three videos.
	 */
	private String video_ids;

	public void setVideo_ids(String video_ids)
	{
		this.video_ids = video_ids;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/show_basic_batch.json?";
	}

}
