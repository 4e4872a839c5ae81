/*
 * Playback history row in the history table, one per video and keyed by video id. It holds a
 * snapshot of the video and author details, plus when the video was last watched and where
 * playback stopped. It is a plain mutable bean whose fields are all plain columns read and written
 * by ORMLite.
 */
package cn.veldanor.video.search.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 播放历史，一个视频一条
 */
@DatabaseTable(tableName = "history")
public class History {

	/**
	 * Because this is the primary key, each video can have only one row in the table.
	 */
	@DatabaseField(id = true)
	private String video_id;

	/**
	 * The string columns default to empty text on new objects, but rows read back from the
	 * database can hold null, which is why the name getter guards against it.
	 */
	@DatabaseField
	private String video_name = "";

	@DatabaseField
	private String video_thumbnail = "";

	@DatabaseField
	private String video_link = "";

	/**
	 * 视频时长（秒）
	 */
	@DatabaseField
	private int video_duration;

	/**
	 * 视频发布时间
	 */
	@DatabaseField
	private String publish_time = "";

	@DatabaseField
	private String user_id = "";

	@DatabaseField
	private String user_name = "";

	/**
	 * 最后观看时间（毫秒）
	 */
	@DatabaseField
	private long last_look_time;

	/**
	 * 上次看到的位置（毫秒）
	 */
	@DatabaseField
	private long last_position;

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public String getVideo_name() {
		// Null-safe because a column loaded from the database can be null. The other string
		// getters return the stored value unchanged.
		return video_name == null ? "" : video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_thumbnail() {
		return video_thumbnail;
	}

	public void setVideo_thumbnail(String video_thumbnail) {
		this.video_thumbnail = video_thumbnail;
	}

	public String getVideo_link() {
		return video_link;
	}

	public void setVideo_link(String video_link) {
		this.video_link = video_link;
	}

	/**
	 * @return 视频时长（秒）
	 */
	public int getVideo_duration() {
		return video_duration;
	}

	/**
	 * 设置视频时长（秒），与 getVideo_duration 对应同一字段
	 */
	public void setVideo_durition(int video_duration) {
		this.video_duration = video_duration;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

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

	public long getLast_look_time() {
		return last_look_time;
	}

	public void setLast_look_time(long last_look_time) {
		this.last_look_time = last_look_time;
	}

	public long getLast_position() {
		return last_position;
	}

	public void setLast_position(long last_position) {
		this.last_position = last_position;
	}

}
