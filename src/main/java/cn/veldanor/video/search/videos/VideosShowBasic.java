/*
 * Request for one video's basic details on the show_basic endpoint; it declares no parameters of
 * its own.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取单条视频的基本信息<br/>
 * 接口授权：匿名
 *
 */
public class VideosShowBasic extends BaseSearches {

	private static final long serialVersionUID = 1954470395326571307L;

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/show_basic.json?";
	}

}
