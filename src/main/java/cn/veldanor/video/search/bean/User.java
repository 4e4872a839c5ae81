/*
 * Account bean used for commentators, followed authors and the logged-in user. It is filled from
 * JSON, stored in the users table and passed between components as a Parcelable. createFromJSON
 * updates only the keys that are present and never touches reserved_1, reserved_2 or order_2,
 * which are set only from the database or a parcel. The parcel writes all thirteen fields and
 * createFromParcel reads them back in the same order, so the two lists must change together.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 优酷用户（解说、关注的作者、登录用户）<br/>
 * 解说数据库 help.box 中的 users 表也通过本类读取：
 * reserved_1 = "3" 为 Dota 解说，reserved_2 = "2" 为 Dota2 解说（按 order_2 排序）。
 */
@DatabaseTable(tableName = "users")
public class User implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -3253627413358190527L;

	@DatabaseField(id = true)
	private String id;

	/**
	 * Unlike gender, these strings have no default and stay null until they are set.
	 */
	@DatabaseField
	private String name;

	@DatabaseField
	private String link;

	/**
	 * 小头像
	 */
	@DatabaseField
	private String avatar;

	/**
	 * 大头像
	 */
	@DatabaseField
	private String avatar_large;

	/**
	 * 性别：m 男，f 女，其他未知
	 */
	@DatabaseField
	private String gender = "";

	@DatabaseField
	private int videos_count;

	@DatabaseField
	private int playlists_count;

	@DatabaseField
	private int followers_count;

	/**
	 * 总播放数，解说列表按它倒序
	 */
	@DatabaseField
	private long vv_count;

	/**
	 * 解说分类（"3" 为 Dota 解说）
	 */
	@DatabaseField
	private String reserved_1;

	/**
	 * 解说分类（"2" 为 Dota2 解说）
	 */
	@DatabaseField
	private String reserved_2;

	/**
	 * Dota2 解说的排序
	 */
	@DatabaseField
	private int order_2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	/**
	 * @return 性别，不会为null
	 */
	public String getGender() {
		// A database row or a parcel can leave gender null, so this returns an empty string in
		// that case.
		return gender == null ? "" : gender;
	}

	public int getVideos_count() {
		return videos_count;
	}

	public int getPlaylists_count() {
		return playlists_count;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id", id);
		name = json.optString("name", name);
		link = json.optString("link", link);
		avatar = json.optString("avatar", avatar);
		avatar_large = json.optString("avatar_large", avatar_large);
		// Falls back through getGender, so a missing key yields "" instead of null.
		gender = json.optString("gender", getGender());
		videos_count = json.optInt("videos_count", videos_count);
		playlists_count = json.optInt("playlists_count", playlists_count);
		followers_count = json.optInt("followers_count", followers_count);
		// Uses optLong to match the long field, so counts above the int range are kept.
		vv_count = json.optLong("vv_count", vv_count);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(link);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		// Written through getGender, so the receiving copy never gets a null gender.
		dest.writeString(getGender());
		dest.writeInt(videos_count);
		dest.writeInt(playlists_count);
		dest.writeInt(followers_count);
		dest.writeLong(vv_count);
		dest.writeString(reserved_1);
		dest.writeString(reserved_2);
		dest.writeInt(order_2);
	}

	public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.id = source.readString();
			user.name = source.readString();
			user.link = source.readString();
			user.avatar = source.readString();
			user.avatar_large = source.readString();
			user.gender = source.readString();
			user.videos_count = source.readInt();
			user.playlists_count = source.readInt();
			user.followers_count = source.readInt();
			user.vv_count = source.readLong();
			// The reserved and order fields come after the counts, matching the order in which
			// they are written.
			user.reserved_1 = source.readString();
			user.reserved_2 = source.readString();
			user.order_2 = source.readInt();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public String toString() {
		return "[" + id + " , " + name + "]";
	}

}
