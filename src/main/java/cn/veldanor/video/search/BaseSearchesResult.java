/*
 * Paged video list result that fills itself from a JSON response and can be passed between
 * components as a Parcelable. createFromJSON reads total, rebuilds the video list from the videos
 * array, then calls the createParamFromJSON hook so a subclass reads its extra fields after the
 * base ones. Only total and the video list go through a parcel, and CREATOR always builds this
 * base class.
 */
package cn.veldanor.video.search;

import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.bean.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页视频列表的返回结果<br/>
 * JSON：{total,page,count,videos:[...]}<br/>
 * 子类可重写 createParamFromJSON 读取自己的附加字段
 */
public class BaseSearchesResult implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -4419547736734470398L;

	/**
	 * 结果总数
	 */
	private int total = 0;
	/**
	 * 本页视频
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();

	public int getTotal() {
		return total;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	@Override
	public void createFromJSON(JSONObject result) {
		if (result == null) {
			return;
		}
		// A missing total keeps the previous value instead of resetting it to 0.
		total = result.optInt("total", total);
		// Cleared before parsing, so calling this again replaces the list instead of appending to
		// it.
		videos.clear();
		JSONArray array = result.optJSONArray("videos");
		if (array != null) {
			for (int i = 0, length = array.length(); i < length; i++) {
				JSONObject json = array.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array.
				if (json == null) {
					continue;
				}
				Video video = new Video();
				video.createFromJSON(json);
				videos.add(video);
			}
		}
		createParamFromJSON(result);
	}

	/**
	 * 子类读取附加字段，在 createFromJSON 最后调用
	 */
	protected void createParamFromJSON(JSONObject result) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(total);
		dest.writeTypedList(videos);
	}

	public static final Parcelable.Creator<BaseSearchesResult> CREATOR = new Creator<BaseSearchesResult>() {
		@Override
		public BaseSearchesResult createFromParcel(Parcel source) {
			BaseSearchesResult result = new BaseSearchesResult();
			// The read order must mirror writeToParcel: total first, then the typed list.
			result.total = source.readInt();
			ArrayList<Video> list = source.createTypedArrayList(Video.CREATOR);
			// Keeps the empty default list when the parcel held a null list.
			if (list != null) {
				result.videos = list;
			}
			return result;
		}

		@Override
		public BaseSearchesResult[] newArray(int size) {
			return new BaseSearchesResult[size];
		}
	};

}
