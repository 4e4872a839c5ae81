/*
 * Parses a playlists response into PlayList objects, one per object entry, through
 * PlayList.createFromJSON; the response's total is not kept.
 */
package cn.veldanor.video.search.playlists;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.PlayList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的播放列表（专辑）<br/>
 * JSON：{total,playlists:[...]}<br/>
 * @see PlayListsByUser
 *
 */
public class PlayListsByUserResult implements JSONCreator {

	private static final long serialVersionUID = 4071655983215209614L;

	private ArrayList<PlayList> playlists = new ArrayList<PlayList>();

	public ArrayList<PlayList> getPlaylists()
	{
		return playlists;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		// Cleared before parsing so a reused instance holds only the latest page; a missing
		// playlists array leaves the list empty, and non-object entries are skipped.
		playlists.clear();
		JSONArray array = json.optJSONArray("playlists");
		if (array == null)
		{
			return;
		}
		for (int i = 0, length = array.length(); i < length; i++)
		{
			JSONObject item = array.optJSONObject(i);
			if (item == null)
			{
				continue;
			}
			PlayList playList = new PlayList();
			playList.createFromJSON(item);
			playlists.add(playList);
		}
	}

}
