/*
 * Video playlist bean filled from JSON and mapped to the playlists table by id, with its author
 * stored as an auto-refreshed foreign User. Missing JSON keys keep the current values, and after
 * createFromJSON the user is never null.
 */
package cn.veldanor.video.search.bean;

import cn.veldanor.video.search.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 视频专辑（播放列表）<br/>
 * JSON：{id,name,link,thumbnail,duration,video_count,view_count,published,user:{id,name,link}}
 */
@DatabaseTable(tableName = "playlists")
public class PlayList implements JSONCreator {

	private static final long serialVersionUID = -1427935316645726374L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String name = "";

	@DatabaseField
	private String thumbnail = "";

	/**
	 * 总时长（秒）
	 */
	@DatabaseField
	private int duration;

	/**
	 * 视频数
	 */
	@DatabaseField
	private int video_count;

	@DatabaseField
	private String published = "";

	/**
	 * 专辑作者，由JSON创建后不为null
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public int getVideo_count() {
		return video_count;
	}

	public String getPublished() {
		return published;
	}

	public User getUser() {
		return user;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id", id);
		name = json.optString("name", name);
		thumbnail = json.optString("thumbnail", thumbnail);
		// 时长可能带小数
		duration = (int) Math.round(json.optDouble("duration", duration));
		video_count = json.optInt("video_count", video_count);
		published = json.optString("published", published);
		// A User is created even when there is no user object, so callers can read it without a
		// null check. An existing User is updated in place rather than replaced.
		if (user == null) {
			user = new User();
		}
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user.createFromJSON(u);
		}
	}

}
