/*
 * Keeps one saved search (keyword, category, sort order and time) as a row in the ORMLite "search"
 * table and as a Parcelable, so it can be stored and passed between Android components. The
 * keyword is the table's primary key, so saving the same keyword again targets the same row.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="search")
public class Search implements Parcelable {
	
	private static final long serialVersionUID = -4911461888838628655L;

	@DatabaseField(id = true)
	private String key = "";
	
	@DatabaseField
	private long search_time = System.currentTimeMillis();
	
	@DatabaseField
	private String category = "";
	
	@DatabaseField
	private String orderby = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getSearch_time() {
		return search_time;
	}

	public void setSearch_time(long search_time) {
		this.search_time = search_time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is category, key, orderby, search_time; createFromParcel below reads in
		// exactly this order, and changing one without the other mixes up the fields.
		dest.writeString(category);
		dest.writeString(key);
		dest.writeString(orderby);
		dest.writeLong(search_time);
	}
	public static Parcelable.Creator<Search> CREATOR = new Creator<Search>() {
		@Override
		public Search createFromParcel(Parcel source) {
			Search message = new Search();
			message.category = source.readString();
			message.key = source.readString();
			message.orderby = source.readString();
			message.search_time = source.readLong();
			return message;
		}

		@Override
		public Search[] newArray(int size) {
			return new Search[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override public String toString()		{
		// Formats the stored milliseconds through java.util.Date, so output depends on the
		// device's default time zone.
		return "[" + key + " , " + new Date(search_time) + "]";
	}
	
}
