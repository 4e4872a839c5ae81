/*
 * Base for GET search requests. getURL starts from getUri, adds every non-null field declared by
 * the concrete class (read by reflection), then appends page, count and client_id. Subclasses
 * supply the endpoint through getUri; getParams is not used by getURL. The parcel helpers write
 * and read page, count and client_id in the same order, so the two must change together.
 */
package cn.veldanor.video.search;

import android.annotation.SuppressLint;
import android.os.Parcel;

import cn.veldanor.video.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressLint("ParcelCreator")
public class BaseSearches implements RequestGetMessage {

	private static final long serialVersionUID = 4820183559497949724L;
	/**
	 * 客户端编号
	 */
	private String client_id = UserInfo.CLIENT_ID;
	/**
	 * 请求页数
	 */
	private int page = 1;
	/**
	 * 一页请求结果数量
	 */
	private int count = 20;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	protected String getUri() {
		return "";
	}

	protected String getParams() {
		return "";
	}

	@Override
	public String toString() {
		return "page-" + page + "  count+" + count + "  client_id" + client_id;
	}

	@Override
	public final String getURL() {

		// 通过反射把子类声明的非空字段拼成请求参数
		Field[] fields = this.getClass().getDeclaredFields();

		StringBuilder sb = new StringBuilder();
		sb.append(getUri());
		int size = fields.length;
		for (int i = 0; i < size; i++) {
			try {
				Field field = fields[i];
				field.setAccessible(true);
				Object o = field.get(this);
				if (o == null)
					continue;
				// Static serialVersionUID and CREATOR are also declared fields, so they are
				// skipped by name.
				if (field.getName().equals("serialVersionUID"))
					continue;
				if (field.getName().equals("CREATOR"))
					continue;
				sb.append(field.getName() + "=");
				// Only the value is URL-encoded as UTF-8; the field name is appended as is.
				sb.append(URLEncoder.encode(o.toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The separator is added in finally, even for skipped or failed fields. For
				// example, fields a=1, b=null, c=2 produce a=1&&c=2.
				if (i != size - 1) {
					sb.append("&");
				}
			}
		}
		sb.append("&page=" + page + "&count=" + count + "&client_id=" + client_id);
		return sb.toString();
	}

	/**
	 * Reads in the order writeToParcel writes: page, count, client_id.
	 */
	public void createFromParcel(BaseSearches search, Parcel source) {
		search.page = source.readInt();
		search.count = source.readInt();
		search.client_id = source.readString();
	}

	public int describeContents() {
		return 0;
	}

	public final void writeToParcel(BaseSearches search, Parcel dest) {
		dest.writeInt(search.page);
		dest.writeInt(search.count);
		dest.writeString(search.client_id);
	}

}
