/*
 * Holds one video's metadata and moves it between three forms: an ORMLite row in the "videos"
 * table, a JSON object shaped like the API response, and an Android Parcel. getContent and
 * createFromJSON use the same keys, so a string from one can be read back by the other.
 * writeToParcel and CREATOR must write and read the same fields in the same order. The uploader is
 * a nested User; it is written only when present, and a leading int in the parcel flags whether it
 * is there.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优酷视频<br/>
 * JSON：{id,title,link,thumbnail,bigThumbnail,duration,category,view_count,
 * favorite_count,comment_count,published,description,favorite_time,user:{id,name,link}}
 */
@DatabaseTable(tableName = "videos")
public class Video implements JSONCreator, Parcelable {

	private static final long serialVersionUID = 5238452926378311486L;

	/**
	 * Primary key of the "videos" table, taken from the JSON "id" key and written first in both
	 * the JSON and the parcel.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String title = "";

	@DatabaseField
	private String link = "";

	/**
	 * 截图
	 */
	@DatabaseField
	private String thumbnail = "";

	/**
	 * 大截图，没有时为 ""
	 */
	@DatabaseField
	private String bigThumbnail = "";

	/**
	 * 时长（秒）
	 */
	@DatabaseField
	private int duration;

	@DatabaseField
	private String category = "";

	@DatabaseField
	private int view_count;

	@DatabaseField
	private int favorite_count;

	@DatabaseField
	private int comment_count;

	/**
	 * 发布时间 yyyy-MM-dd HH:mm:ss
	 */
	@DatabaseField
	private String published = "";

	@DatabaseField
	private String description = "";

	/**
	 * 收藏时间（优酷收藏列表中返回）
	 */
	@DatabaseField
	private String favorite_time = "";

	/**
	 * 上传者
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return 大截图，没有时为 ""
	 */
	public String getBigThumbnail() {
		// Maps a null field to "", so this getter, getContent and writeToParcel never pass on null
		// here; a row loaded with a NULL column still reads as empty.
		return bigThumbnail == null ? "" : bigThumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getCategory() {
		return category;
	}

	public int getView_count() {
		return view_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getDescription() {
		return description;
	}

	public String getFavorite_time() {
		return favorite_time;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return 视频的JSON字符串，可用 createFromJSON(new JSONObject(content)) 还原
	 */
	public String getContent() {
		// Builds the JSON by hand with the same keys createFromJSON reads, so the string can be
		// stored and later turned back into an equivalent Video; duration and the counts go in as
		// numbers.
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("link", link);
			json.put("thumbnail", thumbnail);
			json.put("bigThumbnail", getBigThumbnail());
			json.put("duration", duration);
			json.put("category", category);
			json.put("view_count", view_count);
			json.put("favorite_count", favorite_count);
			json.put("comment_count", comment_count);
			json.put("published", published);
			json.put("description", description);
			json.put("favorite_time", favorite_time);
			// The user key is omitted when there is no uploader; restoring with createFromJSON
			// then leaves that object's user untouched, because optJSONObject returns null.
			if (user != null) {
				JSONObject u = new JSONObject();
				u.put("id", user.getId());
				u.put("name", user.getName());
				u.put("link", user.getLink());
				json.put("user", u);
			}
		} catch (JSONException e) {
			// A failed put is only logged, and the JSON built up to that point is still returned.
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void createFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		// Each opt call falls back to the field's current value, so a key missing from the
		// response keeps what the object already held instead of wiping it; on a fresh Video that
		// is the "" defaults or 0.
		id = json.optString("id", id);
		title = json.optString("title", title);
		link = json.optString("link", link);
		thumbnail = json.optString("thumbnail", thumbnail);
		// The fallback goes through getBigThumbnail, so a missing key on an object whose value was
		// null leaves "" behind.
		bigThumbnail = json.optString("bigThumbnail", getBigThumbnail());
		// 优酷返回的时长可能带小数，如 612.3
		duration = (int) Math.round(json.optDouble("duration", duration));
		category = json.optString("category", category);
		view_count = json.optInt("view_count", view_count);
		favorite_count = json.optInt("favorite_count", favorite_count);
		comment_count = json.optInt("comment_count", comment_count);
		published = json.optString("published", published);
		description = json.optString("description", description);
		favorite_time = json.optString("favorite_time", favorite_time);
		JSONObject u = json.optJSONObject("user");
		// A present user object replaces any existing uploader with a fresh User filled by
		// User.createFromJSON; an absent one keeps the old reference.
		if (u != null) {
			user = new User();
			user.createFromJSON(u);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is a contract with CREATOR below: thirteen scalar fields, then a presence
		// flag, then the user. Adding a field means adding it at the same position in both places.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(getBigThumbnail());
		dest.writeInt(duration);
		dest.writeString(category);
		dest.writeInt(view_count);
		dest.writeInt(favorite_count);
		dest.writeInt(comment_count);
		dest.writeString(published);
		dest.writeString(description);
		dest.writeString(favorite_time);
		// 1 means a User follows in the parcel and 0 means none, because a null user cannot be
		// written through User.writeToParcel.
		if (user != null) {
			dest.writeInt(1);
			user.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel source) {
			Video video = new Video();
			video.id = source.readString();
			video.title = source.readString();
			video.link = source.readString();
			video.thumbnail = source.readString();
			video.bigThumbnail = source.readString();
			video.duration = source.readInt();
			video.category = source.readString();
			video.view_count = source.readInt();
			video.favorite_count = source.readInt();
			video.comment_count = source.readInt();
			video.published = source.readString();
			video.description = source.readString();
			video.favorite_time = source.readString();
			// Reads the flag written by writeToParcel; only a non-zero flag goes on to read User
			// data, so nothing is read past the Video's data when there was no uploader.
			if (source.readInt() != 0) {
				video.user = User.CREATOR.createFromParcel(source);
			}
			return video;
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

}
