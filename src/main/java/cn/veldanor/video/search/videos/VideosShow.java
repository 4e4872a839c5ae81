/*
 * Request for one video's full details, named by video_id plus ext, built by BaseSearches on the
 * show endpoint, whose URI ends in "?" for the query.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取单条视频的详细信息<br/>
 * 接口授权：匿名<br/>
 * @see VideosShowResult
 *
 */
public class VideosShow extends BaseSearches {

	private static final long serialVersionUID = 8340151924632815147L;

	private String video_id;
	private String ext;

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	public void setExt(String ext)
	{
		this.ext = ext;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/show.json?";
	}

}
