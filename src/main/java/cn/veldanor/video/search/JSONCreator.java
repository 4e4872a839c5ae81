/*
 * Contract for serializable result objects that fill their own fields from a JSON response.
 */
package cn.veldanor.video.search;

import java.io.Serializable;

import org.json.JSONObject;

public interface JSONCreator extends Serializable{

	/**
	 * 数据自创建
	 */
	public abstract void createFromJSON(JSONObject json);

}
