/*
 * Adds nothing of its own, so a keyword search response is parsed entirely by BaseSearchesResult.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.BaseSearchesResult;

/**
 * 根据关键字搜索视频<br/>
 * @see SearchesVideoByKeyword
 *
 */
public class SearchesVideoByKeywordResult extends BaseSearchesResult {

	private static final long serialVersionUID = -8225454945651153811L;

}
