/*
 * Request for one user's playlists: a BaseSearches query aimed at the playlists by_user endpoint,
 * carrying user_id and able to travel in a Parcel.
 */
package cn.veldanor.video.search.playlists;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取用户的播放列表（专辑）<br/>
 * @see PlayListsByUserResult
 *
 */
@SuppressLint("ParcelCreator")
public class PlayListsByUser extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = -8356192711803437650L;

	private String user_id;

	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}

	@Override
	protected String getUri()
	{
		return "https://openapi.youku.com/v2/playlists/by_user.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// user_id goes first and the base-class state follows through the inherited two-argument
		// helper; CREATOR reads in the same order, so a new field must be added at matching
		// positions in both.
		dest.writeString(user_id);
		this.writeToParcel(this, dest);
	}

	public static Parcelable.Creator<PlayListsByUser> CREATOR = new Creator<PlayListsByUser>() {
		@Override
		public PlayListsByUser createFromParcel(Parcel source) {
			PlayListsByUser message = new PlayListsByUser();
			message.user_id = source.readString();
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public PlayListsByUser[] newArray(int size) {
			return new PlayListsByUser[size];
		}
	};

}
