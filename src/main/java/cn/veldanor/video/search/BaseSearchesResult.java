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
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * 本页结果数量
	 */
	private int count = 0;
	/**
	 * 本页视频
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	@Override
	public void createFromJSON(JSONObject result) {
		if (result == null) {
			return;
		}
		total = result.optInt("total", total);
		page = result.optInt("page", page);
		count = result.optInt("count", count);
		videos.clear();
		JSONArray array = result.optJSONArray("videos");
		if (array != null) {
			for (int i = 0, length = array.length(); i < length; i++) {
				JSONObject json = array.optJSONObject(i);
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
		// 写入实际类名，读取时尽量还原为同一个子类（子类的附加字段不写入）
		dest.writeString(getClass().getName());
		dest.writeInt(total);
		dest.writeInt(page);
		dest.writeInt(count);
		dest.writeTypedList(videos);
	}

	public static final Parcelable.Creator<BaseSearchesResult> CREATOR = new Creator<BaseSearchesResult>() {
		@Override
		public BaseSearchesResult createFromParcel(Parcel source) {
			BaseSearchesResult result = newInstance(source.readString());
			result.total = source.readInt();
			result.page = source.readInt();
			result.count = source.readInt();
			ArrayList<Video> list = source.createTypedArrayList(Video.CREATOR);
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

	/**
	 * 按类名创建结果对象，类名不是 BaseSearchesResult 的子类或无法创建时返回 BaseSearchesResult
	 */
	private static BaseSearchesResult newInstance(String className) {
		if (className != null && !className.equals(BaseSearchesResult.class.getName())) {
			try {
				Class<?> c = Class.forName(className, false, BaseSearchesResult.class.getClassLoader());
				if (BaseSearchesResult.class.isAssignableFrom(c)) {
					return (BaseSearchesResult) c.getDeclaredConstructor().newInstance();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new BaseSearchesResult();
	}

}
