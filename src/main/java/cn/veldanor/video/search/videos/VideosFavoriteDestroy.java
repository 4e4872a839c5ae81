package cn.veldanor.video.search.videos;

/**
 * 取消收藏视频, 参数同收藏<br/>
 * 接口授权：OAuth 2.0<br/>
 * @see VideosFavoriteDestroyResult
 *
 */
public class VideosFavoriteDestroy extends VideosFavoriteCreate {

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/videos/favorite/destroy.json";
	}

}
