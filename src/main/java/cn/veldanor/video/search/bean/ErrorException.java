/*
 * Error bean for API failures. It is filled from the whole response body by reading the nested
 * error object, and it is mapped to the errors table with the code as primary key.
 */
package cn.veldanor.video.search.bean;

import cn.veldanor.video.search.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 优酷接口返回的错误<br/>
 * 错误返回体：{"error":{"code":…,"type":…,"description":…}}，createFromJSON 接收整个返回体
 */
@DatabaseTable(tableName = "errors")
public class ErrorException implements JSONCreator {

	private static final long serialVersionUID = -1584303316476325528L;

	/**
	 * 错误码
	 */
	@DatabaseField(id = true)
	private int code;

	/**
	 * 错误类型，如 "UsersException"
	 */
	@DatabaseField
	private String type = "";

	/**
	 * 错误说明
	 */
	@DatabaseField
	private String description = "";

	public String getType() {
		return type;
	}

	/**
	 * @return 错误说明，不会为null
	 */
	public String getDescription_cn() {
		return description;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		// Expects the full response body, not the inner object. The three fields are read from its
		// error member and replace any earlier values; missing ones become 0 or an empty string,
		// following the optInt and optString defaults.
		JSONObject error = json.optJSONObject("error");
		code = error.optInt("code");
		type = error.optString("type");
		description = error.optString("description");
	}

	@Override
	public String toString() {
		return "[" + code + " , " + type + " , " + description + "]";
	}

}
