package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearchesResult;

/**
 * 用户收藏的视频<br/>
 * @see VideosFavoriteByUser
 *
 */
public class VideosFavoriteByUserResult extends BaseSearchesResult {

	private static final long serialVersionUID = -2935514390683125907L;

}
