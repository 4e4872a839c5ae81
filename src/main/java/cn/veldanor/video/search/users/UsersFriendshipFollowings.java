/*
 * Request for the list of users that a user follows. getURL gives the endpoint, and getParams
 * builds the form string from the credentials copied from UserInfo when the object is created,
 * plus user id, page and count. The object can be passed between components as a Parcelable;
 * writeToParcel and CREATOR must keep the same field order.
 */
package cn.veldanor.video.search.users;

import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

public class UsersFriendshipFollowings implements RequestPostMessage, Parcelable {
	/**
	 * Copied at construction, so later changes to UserInfo do not affect a request that already
	 * exists.
	 */
	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;
	private String user_id = "";
	/**
	 * Parcelled with the other fields but never sent in getParams.
	 */
	private String user_name = "";
	private int page = 1;
	private int count = 20;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/friendship/followings.json";
	}

	@Override
	public String getParams() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("client_id=" + client_id);
		buffer.append("&access_token=" + access_token);
		// Values are appended as they are, so they must already be URL-safe; with the defaults and
		// user_id "42" the tail reads &user_id=42&page=1&count=20.
		buffer.append("&user_id=" + user_id);
		buffer.append("&page=" + page);
		buffer.append("&count=" + count);
		return buffer.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order access_token, client_id, user_id, user_name, page, count;
		// createFromParcel reads in the same order, so any change must be made in both places.
		dest.writeString(access_token);
		dest.writeString(client_id);
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeInt(page);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<UsersFriendshipFollowings> CREATOR = new Parcelable.Creator<UsersFriendshipFollowings>() {

		@Override
		public UsersFriendshipFollowings createFromParcel(Parcel source) {
			// Field initialisers run first, then every field is overwritten from the parcel.
			UsersFriendshipFollowings users = new UsersFriendshipFollowings();
			users.access_token = source.readString();
			users.client_id = source.readString();
			users.user_id = source.readString();
			users.user_name = source.readString();
			users.page = source.readInt();
			users.count = source.readInt();
			return users;
		}

		@Override
		public UsersFriendshipFollowings[] newArray(int size) {
			return new UsersFriendshipFollowings[size];
		}
	};
}
