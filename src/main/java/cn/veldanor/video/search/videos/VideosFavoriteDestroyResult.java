/*
 * Inherits the empty parse, so only the type of the returned object matters.
 */
package cn.veldanor.video.search.videos;

/**
 * 取消收藏视频的结果, 同收藏<br/>
 * @see VideosFavoriteDestroy
 *
 */
public class VideosFavoriteDestroyResult extends VideosFavoriteCreateResult {

	private static final long serialVersionUID = -7725603418813594627L;

}
