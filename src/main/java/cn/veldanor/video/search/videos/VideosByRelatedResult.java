/*
 * Reply to VideosByRelated; it adds nothing, so parsing is entirely that of BaseSearchesResult.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearchesResult;

/**
 * 与视频相关的视频<br/>
 * JSON：{total,videos:[...]}<br/>
 * @see VideosByRelated
 *
 */
public class VideosByRelatedResult extends BaseSearchesResult {

	private static final long serialVersionUID = -1248873190564703326L;

}
