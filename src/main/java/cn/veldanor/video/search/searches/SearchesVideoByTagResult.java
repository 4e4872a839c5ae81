/*
 * Has an empty createFromJSON, so parsing a tag search response keeps no data in this Serializable
 * object.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 根据标签搜索视频
 *
 */
public class SearchesVideoByTagResult implements JSONCreator, Serializable {

	private static final long serialVersionUID = -5184201923852031921L;

	@Override
	public void createFromJSON(JSONObject result) {
	}

}
