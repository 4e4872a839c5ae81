/*
 * Builds a GET URL that fetches one playlist. getURL appends each non-null declared field,
 * client_id and playlist_id, as a URL-encoded query pair.
 */
package cn.veldanor.video.search.playlists;

import cn.veldanor.video.search.RequestGetMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 获取播放列表
 *
 */
public class PlayListsShow implements RequestGetMessage {

	private String client_id;
	private String playlist_id;
	
	public String getPlaylist_id()
	{
		return playlist_id;
	}
	public void setPlaylist_id(String playlist_id)
	{
		this.playlist_id = playlist_id;
	}
	
	public String getClient_id()
	{
		return client_id;
	}
	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}
	
	@Override
	public String getURL()
	{
		Field[] fields = getClass().getDeclaredFields();
		StringBuilder url = new StringBuilder();
		url.append("https://openapi.youku.com/v2/playlists/show.json?");
		for (Field field : fields)
		{
			// setAccessible is needed because both fields are private; a failure on one field is
			// swallowed and that field is simply left out.
			field.setAccessible(true);
			try
			{
				Object value = field.get(this);
				if (value != null)
				{
					url.append(field.getName() + "=");
					url.append(URLEncoder.encode(value.toString(), "utf-8") + "&");
				}
			} catch (Exception e)
			{
			}
		}
		// Removes the trailing "&", or the "?" if both fields are null, giving for example
		// show.json?client_id=c&playlist_id=p1.
		return url.substring(0, url.length() - 1);
	}
	
}
