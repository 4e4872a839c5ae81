/*
 * Reply to VideosShowBasicBatch; it declares no members, so parsing is wholly inherited from
 * BaseSearchesResult.
 */
package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearchesResult;

/**
 * 批量获取的视频基本信息<br/>
 * JSON：{total,videos:[...]}，视频顺序与请求的编号顺序一致<br/>
 * @see VideosShowBasicBatch
 *
 */
public class VideosShowBasicBatchResult extends BaseSearchesResult {

	private static final long serialVersionUID = 3185063402478516829L;

}
