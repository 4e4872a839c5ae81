/*
 * Describes a request for the videos of one playlist, building on BaseSearches for the shared
 * search settings. It also travels as a Parcelable. The playlist id is written to the parcel first
 * and the inherited state after it, and CREATOR reads back in the same order.
 */
package cn.veldanor.video.search.playlists;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.BaseSearches;

/**
 * 获取播放列表中的所有视频<br/>
 * @see PlayListsVideosResult
 *
 */
@SuppressLint("ParcelCreator")
public class PlayListsVideos extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = -2177376977228657149L;

	private String playlist_id;
	
	public String getPlaylist_id()
	{
		return playlist_id;
	}
	public void setPlaylist_id(String playlist_id)
	{
		this.playlist_id = playlist_id;
	}
	
	@Override
	protected String getUri()
	{
		// Ends in "?" so that query parameters can be appended directly after it.
		return "https://openapi.youku.com/v2/playlists/videos.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(playlist_id);
		// Calls the inherited two-argument writeToParcel, which writes the BaseSearches part after
		// the playlist id.
		this.writeToParcel(this, dest);
	}

	public static Parcelable.Creator<PlayListsVideos> CREATOR = new Creator<PlayListsVideos>() {
		@Override
		public PlayListsVideos createFromParcel(Parcel source) {
			PlayListsVideos message = new PlayListsVideos();
			message.playlist_id = source.readString();
			// Must follow the readString above, matching the write order in writeToParcel.
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public PlayListsVideos[] newArray(int size) {
			return new PlayListsVideos[size];
		}
	};
	
}
