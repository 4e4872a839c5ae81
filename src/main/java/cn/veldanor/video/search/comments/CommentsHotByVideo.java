/*
 * Reuses the parent's client, video, page and count settings but sends them to the hot-comments
 * endpoint. Its URL is built by plain string joining, so all four parameters are always present
 * and none are URL-encoded.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.RequestGetMessage;

/**
 * 获取视频最热评论<br/>
 * 接口授权：匿名
 *
 */
public class CommentsHotByVideo extends CommentsByVideo implements RequestGetMessage {

	@Override
	public String getURL() {
		String client_id = "client_id=" + this.getClient_id();
		String video_id = "&video_id=" + this.getVideo_id();
		String page = "&page=" + this.getPage();
		String count = "&count=" + this.getCount();
		return "https://openapi.youku.com/v2/comments/hot/by_video.json?" + client_id + video_id + page + count;
	}

}
