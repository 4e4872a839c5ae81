/*
 * Request for the favorites of the user given by user_id, built by BaseSearches on the favorite
 * by_user endpoint and able to travel in a Parcel.
 */
package cn.veldanor.video.search.videos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取用户收藏的视频<br/>
 * @see VideosFavoriteByUserResult
 *
 */
@SuppressLint("ParcelCreator")
public class VideosFavoriteByUser extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = 6712401877521036437L;

	private String user_id;

	public String getUser_id()
	{
		return user_id;
	}
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/favorite/by_user.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// user_id is written before the base-class state, and CREATOR reads it back first; both
		// sides must change together, or every later value is read from the wrong position.
		dest.writeString(user_id);
		this.writeToParcel(this, dest);
	}

	public static Parcelable.Creator<VideosFavoriteByUser> CREATOR = new Creator<VideosFavoriteByUser>() {
		@Override
		public VideosFavoriteByUser createFromParcel(Parcel source) {
			VideosFavoriteByUser message = new VideosFavoriteByUser();
			message.user_id = source.readString();
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public VideosFavoriteByUser[] newArray(int size) {
			return new VideosFavoriteByUser[size];
		}
	};

}
