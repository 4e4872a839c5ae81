/*
 * Collects keyword suggestions: the "w" string of each object in the "r" array.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.JSONCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关键字的相关词列表 {"r":[{"w":"..."}]}<br/>
 * @see SearchesKeywordComplete
 *
 */
public class SearchesKeywordCompleteResult implements JSONCreator {

	private static final long serialVersionUID = 5214086325374871702L;

	private ArrayList<String> r = new ArrayList<String>();

	public ArrayList<String> getR()
	{
		return r;
	}

	@Override
	public void createFromJSON(JSONObject result)
	{
		JSONArray words = result.optJSONArray("r");
		// The list is not cleared, so parsing twice appends. {"r":[{"w":"a"},{"w":"b"}]} gives [a,
		// b], an entry without "w" adds "", and each entry must be an object.
		for (int i = 0; words != null && i < words.length(); i++)
		{
			r.add(words.optJSONObject(i).optString("w"));
		}
	}

}
