/*
 * Reply to VideosFavoriteByMe; it adds nothing, so all parsing comes from BaseSearchesResult.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearchesResult;

/**
 * 我收藏的视频<br/>
 * @see VideosFavoriteByMe
 *
 */
public class VideosFavoriteByMeResult extends BaseSearchesResult {

	private static final long serialVersionUID = 2617735206431983540L;

}
