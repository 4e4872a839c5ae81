/*
 * Reads the playlist id from a playlist-videos response on top of what BaseSearchesResult parses.
 */
package cn.veldanor.video.search.playlists;

import cn.veldanor.video.search.BaseSearchesResult;

import org.json.JSONObject;

public class PlayListsVideosResult extends BaseSearchesResult {

	private static final long serialVersionUID = -1015167265346581756L;

	private int playlist_id;
	
	public int getPlaylist_id()
	{
		return playlist_id;
	}

	public void setPlaylist_id(int playlist_id)
	{
		this.playlist_id = playlist_id;
	}
	
	@Override
	protected void createParamFromJSON(JSONObject result)
	{
		// optInt returns 0 when the key is missing or not numeric, so 0 also means "not present".
		playlist_id = result.optInt("playlist_id");
	}

}
