/*
 * Request for the favorites of the account whose token it carries, built by BaseSearches on the
 * favorite by_me endpoint and able to travel in a Parcel.
 */
package cn.veldanor.video.search.videos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.BaseSearches;

/**
 * 获取我收藏的视频<br/>
 * 接口授权：OAuth 2.0<br/>
 * @see VideosFavoriteByMeResult
 *
 */
@SuppressLint("ParcelCreator")
public class VideosFavoriteByMe extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = 5093617728439604152L;

	/**
	 * Copied from UserInfo.ACCESS_TOKEN when the object is made, so a later token change does not
	 * reach an existing request.
	 */
	private String access_token = UserInfo.ACCESS_TOKEN;

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/favorite/by_me.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(access_token);
		this.writeToParcel(this, dest);
	}

	public static Parcelable.Creator<VideosFavoriteByMe> CREATOR = new Creator<VideosFavoriteByMe>() {
		@Override
		public VideosFavoriteByMe createFromParcel(Parcel source) {
			VideosFavoriteByMe message = new VideosFavoriteByMe();
			// The parceled token overwrites the one the constructor just read, so the restored
			// request keeps the sender's token.
			message.access_token = source.readString();
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public VideosFavoriteByMe[] newArray(int size) {
			return new VideosFavoriteByMe[size];
		}
	};

}
