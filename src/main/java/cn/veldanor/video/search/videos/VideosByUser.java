/*
 * Request for a user's uploaded videos, named by user_id or user_name and sorted by orderby, built
 * by BaseSearches on the by_user endpoint and able to travel in a Parcel.
 */
package cn.veldanor.video.search.videos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取用户上传的视频<br/>
 * orderby：published（发布时间） | view-count（播放次数）<br/>
 * @see cn.veldanor.video.search.BaseSearchesResult
 *
 */
@SuppressLint("ParcelCreator")
public class VideosByUser extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = -3470255312884162759L;

	private String user_id;
	private String user_name;
	/**
	 * Sorts by publish time unless set; the class doc gives view-count as the other value.
	 */
	private String orderby = "published";

	public String getUser_id()
	{
		return user_id;
	}
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}
	public String getUser_name()
	{
		return user_name;
	}
	public void setUser_name(String user_name)
	{
		this.user_name = user_name;
	}
	public void setOrderby(String orderby)
	{
		this.orderby = orderby;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/videos/by_user.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three fields go first, in the order CREATOR reads them, then the base-class state
		// through the inherited helper; a null orderby travels as null rather than reverting to
		// "published".
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(orderby);
		this.writeToParcel(this, dest);
	}

	public static Parcelable.Creator<VideosByUser> CREATOR = new Creator<VideosByUser>() {
		@Override
		public VideosByUser createFromParcel(Parcel source) {
			VideosByUser message = new VideosByUser();
			message.user_id = source.readString();
			message.user_name = source.readString();
			message.orderby = source.readString();
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public VideosByUser[] newArray(int size) {
			return new VideosByUser[size];
		}
	};

}
