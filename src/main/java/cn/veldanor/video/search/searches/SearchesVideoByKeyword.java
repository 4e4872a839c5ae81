/*
 * Describes a keyword video search whose settings travel as a Parcelable and build on BaseSearches
 * for the shared paging state. Nine string settings are written in one fixed order, followed by
 * the inherited state. CREATOR reads them back in the same order. fillFromParcel reads the nine
 * settings into an existing object but not the inherited part. The public constants are the values
 * meant for orderby.
 */
package cn.veldanor.video.search.searches;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.veldanor.video.search.BaseSearches;

/**
 * 根据关键字搜索视频
 *
 */
@SuppressLint("ParcelCreator")
public class SearchesVideoByKeyword extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = 3624454502342739556L;
	
	private String keyword;
	private String category = "";
	/**
	 * Defaults mean a search with only a keyword covers the "history" period, "all" public types,
	 * relevance order and paid "0".
	 */
	private String period = "history";
	private String public_type = "all";
	private String orderby = RELEVANCE;
	private String paid = "0";
	private String timeless = "0";
	private String timemore = "0";
	private String streamtypes = "";
	
	/**
	 * These five strings are the accepted orderby values; RELEVANCE is the default set above.
	 */
	public final static String RELEVANCE = "relevance";
	public final static String VIEW_COUNT = "view-count";
	public final static String PUBLISHED = "published";
	public final static String COMMENT = "comment-count";
	public final static String FAVORITE = "favorite-count";

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		// Calls toString on the argument, so keyword must not be null.
		this.keyword = keyword.toString();
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getPeriod()
	{
		return period;
	}

	public void setPeriod(String period)
	{
		this.period = period;
	}

	public String getPublic_type()
	{
		return public_type;
	}

	public void setPublic_type(String public_type)
	{
		this.public_type = public_type;
	}

	public String getOrderby()
	{
		return orderby;
	}

	public void setOrderby(String orderby)
	{
		this.orderby = orderby;
	}

	public String getPaid()
	{
		return paid;
	}

	public void setPaid(String paid)
	{
		this.paid = paid;
	}

	public String getTimeless()
	{
		return timeless;
	}

	public void setTimeless(String timeless)
	{
		this.timeless = timeless;
	}

	public String getTimemore()
	{
		return timemore;
	}

	public void setTimemore(String timemore)
	{
		this.timemore = timemore;
	}

	public String getStreamtypes()
	{
		return streamtypes;
	}

	public void setStreamtypes(String streamtypes)
	{
		this.streamtypes = streamtypes;
	}

	@Override
	protected String getUri()
	{
		// The trailing "?" lets query parameters be appended straight after the path.
		return "https://openapi.youku.com/v2/searches/video/by_keyword.json?";
	}
	
	/**
	 * Reads the nine strings in the order writeToParcel writes them, but leaves the BaseSearches
	 * fields untouched; the parcel must be positioned at the start of this object's data.
	 */
	public void fillFromParcel(Parcel source) {
		category = source.readString();
		keyword = source.readString();
		orderby = source.readString();
		paid = source.readString();
		period = source.readString();
		public_type = source.readString();
		streamtypes = source.readString();
		timeless = source.readString();
		timemore = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Alphabetical order by field name: category, keyword, orderby, paid, period, public_type,
		// streamtypes, timeless, timemore. Both readers depend on it.
		dest.writeString(category);
		dest.writeString(keyword);
		dest.writeString(orderby);
		dest.writeString(paid);
		dest.writeString(period);
		dest.writeString(public_type);
		dest.writeString(streamtypes);
		dest.writeString(timeless);
		dest.writeString(timemore);
		// The inherited state is written after the nine strings, so it must also be read after
		// them.
		this.writeToParcel(this, dest);
	}
	
	public static Parcelable.Creator<SearchesVideoByKeyword> CREATOR = new Creator<SearchesVideoByKeyword>() {
		@Override
		public SearchesVideoByKeyword createFromParcel(Parcel source) {
			SearchesVideoByKeyword message = new SearchesVideoByKeyword();
			message.category = source.readString();
			message.keyword = source.readString();
			message.orderby = source.readString();
			message.paid = source.readString();
			message.period = source.readString();
			message.public_type = source.readString();
			message.streamtypes = source.readString();
			message.timeless = source.readString();
			message.timemore = source.readString();
			// Reads the BaseSearches part only after the nine strings, mirroring writeToParcel.
			message.createFromParcel(message, source);
			return message;
		}

		@Override
		public SearchesVideoByKeyword[] newArray(int size) {
			return new SearchesVideoByKeyword[size];
		}
	};
	
}
