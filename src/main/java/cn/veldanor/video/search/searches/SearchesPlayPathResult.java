/*
 * Parses a play-path response into three m3u8 Paths (flv, mp4 and hd) plus a status. Each entry is
 * read as a string, its first and last characters are cut, and the rest is parsed as a JSON object
 * for Path. A failure in one entry does not affect the others.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Path;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回视频详细播放路径
 *
 */
public class SearchesPlayPathResult implements JSONCreator
{
	private static final long serialVersionUID = 2129296247184877599L;

	private Path m3u8_flv;
	
	private Path m3u8_mp4;
	
	private Path m3u8_hd;
	
	private String status ="";

	public Path getM3u8_mp4()
	{
		return m3u8_mp4;
	}

	public Path getM3u8_hd()
	{
		return m3u8_hd;
	}

	public Path getM3u8_flv()
	{
		return m3u8_flv;
	}

	public String getStatus()
	{
		return status;
	}

	@Override
	public void createFromJSON(JSONObject result)
	{
		status = result.optString("status");
		
		// On any other status the three Paths stay null, so callers must check getStatus or test
		// for null.
		if (status.equals("success"))
		{
			try
			{
				JSONObject results = result.getJSONObject("results");
				
				// Created before its try block, so once "results" exists this Path is non-null
				// even if its entry cannot be parsed.
				m3u8_flv = new Path();
				try
				{
					String flv = results.getString("m3u8_flv");
					// Strips one wrapping character from each end, e.g. [{"a":1}] becomes {"a":1},
					// which then has to be a single JSON object.
					JSONObject flv_obj = new JSONObject(flv.substring(1, flv.length()-1));
					m3u8_flv.createFromJSON(flv_obj);
				} catch (Exception e)
				{
				}

				m3u8_mp4 = new Path();
				try
				{
					String mp4_str = results.getString("m3u8_mp4");
					JSONObject mp4_obj = new JSONObject(mp4_str.substring(1, mp4_str.length()-1));
					m3u8_mp4.createFromJSON(mp4_obj);
				} catch (Exception e)
				{
				}
				
				m3u8_hd = new Path();
				try
				{
					String hd = results.getString("m3u8_hd");
					JSONObject hd_obj = new JSONObject(hd.substring(1, hd.length()-1));
					m3u8_hd.createFromJSON(hd_obj);
				} catch (Exception e)
				{
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
