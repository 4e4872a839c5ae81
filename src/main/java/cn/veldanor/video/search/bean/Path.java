/*
 * One playable segment of a video, holding its index, address, length in seconds and size in
 * bytes. It is filled from JSON and passed between components as a Parcelable. Missing JSON keys
 * keep the current values. The players also use the url field to hold a local file path for
 * downloaded segments.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.JSONCreator;

import org.json.JSONObject;

/**
 * 视频播放路径（分段）<br/>
 * JSON：{id,url,seconds,size}
 */
public class Path implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -2495826354138715096L;

	/**
	 * 分段序号
	 */
	private int id;

	private String url = "";

	/**
	 * 分段时长（秒）
	 */
	private int seconds;

	/**
	 * 分段大小（字节）
	 */
	private int size;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optInt("id", id);
		url = json.optString("url", url);
		// 秒数可能带小数
		seconds = (int) Math.round(json.optDouble("seconds", seconds));
		size = json.optInt("size", size);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel exactly: id, url, seconds, size.
		dest.writeInt(id);
		dest.writeString(url);
		dest.writeInt(seconds);
		dest.writeInt(size);
	}

	public static final Parcelable.Creator<Path> CREATOR = new Creator<Path>() {
		@Override
		public Path createFromParcel(Parcel source) {
			Path path = new Path();
			path.id = source.readInt();
			path.url = source.readString();
			path.seconds = source.readInt();
			path.size = source.readInt();
			return path;
		}

		@Override
		public Path[] newArray(int size) {
			return new Path[size];
		}
	};

	@Override
	public String toString() {
		return "[" + id + " , " + seconds + "s , " + size + " , " + url + "]";
	}

}
