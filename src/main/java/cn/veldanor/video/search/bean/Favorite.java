/*
 * Locally stored favourite video, mapped to the favorites table by video id. The video is saved as
 * JSON text in video_content and rebuilt lazily by getVideo, which caches the parsed object;
 * setVideo keeps the object and the text in step. A parcel carries the id, time and JSON text, and
 * the receiving copy parses the video on its first getVideo call.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 本地收藏的视频<br/>
 * id 即视频id，视频本身以JSON字符串保存在 video_content 列
 */
@DatabaseTable(tableName = "favorites")
public class Favorite implements Parcelable {

	private static final long serialVersionUID = 2697452147953306410L;

	/**
	 * 视频id
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * 收藏时间（毫秒）
	 */
	@DatabaseField
	private long favorite_create_time = System.currentTimeMillis();

	/**
	 * 视频JSON，见 Video.getContent()
	 */
	@DatabaseField
	private String video_content;

	private Video video;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getFavorite_create_time() {
		return favorite_create_time;
	}

	public void setFavorite_create_time(long favorite_create_time) {
		this.favorite_create_time = favorite_create_time;
	}

	/**
	 * @return 收藏的视频，没有保存视频时为null
	 */
	public Video getVideo() {
		// Parses only when nothing is cached yet. If parsing throws, video stays null and the next
		// call tries again.
		if (video == null && video_content != null && video_content.length() > 0) {
			try {
				Video v = new Video();
				v.createFromJSON(new JSONObject(video_content));
				video = v;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
		this.video_content = video == null ? null : video.getContent();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong(favorite_create_time);
		// Prefers the live object's JSON, so a video set after loading is the one that gets sent.
		dest.writeString(video != null ? video.getContent() : video_content);
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Creator<Favorite>() {
		@Override
		public Favorite createFromParcel(Parcel source) {
			Favorite favorite = new Favorite();
			favorite.id = source.readString();
			favorite.favorite_create_time = source.readLong();
			// Only the text is restored here; getVideo builds the object the first time it is
			// asked.
			favorite.video_content = source.readString();
			return favorite;
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};

}
