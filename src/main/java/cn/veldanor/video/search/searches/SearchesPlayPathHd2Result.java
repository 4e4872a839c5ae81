/*
 * Parses a play-path response into a status, a total length and a list of HD2 segment paths. The
 * list is filled from results.hd2 only when status is "success". Repeated calls to createFromJSON
 * add to the same list. toString reflects over the declared fields into a JSON string.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Path;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过视频源URL获取视频同步播放路径HD2<br/>
 *
 */
public class SearchesPlayPathHd2Result implements JSONCreator {

	private static final long serialVersionUID = -7174720571979013048L;
	
	private String status = "";
	private String totalseconds = "";
	private List<Path> paths = new ArrayList<Path>();
	
	/**
	 * 获取status
	 * @return status
	 */
	public String getStatus(){
		return status;
	}
	
	public List<Path> getPaths(){
		return paths;
	}
	
	/**
	 * 获取totalseconds
	 * @return totalseconds
	 */
	public String getTotalseconds(){
		return totalseconds;
	}
	
	@Override
	public void createFromJSON(JSONObject result) {
		status = result.optString("status");
		totalseconds = result.optString("totalseconds");
		// Any other status, including an empty one from a missing key, leaves paths empty.
		if (status.equals("success"))
		{
			try
			{
				JSONObject results = result.getJSONObject("results");
				JSONArray segments = results.getJSONArray("hd2");
				// length is read once before the loop; each element becomes one Path filled by
				// Path.createFromJSON.
				for (int index = 0, length = segments.length(); index < length; index++)
				{
					JSONObject segment = segments.getJSONObject(index);
					Path path = new Path();
					path.createFromJSON(segment);
					paths.add(path);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Each non-null field, serialVersionUID included, is stored as a string under its Java
		// name.
		Field[] fields = getClass().getDeclaredFields();

		JSONObject json = new JSONObject();

		try
		{
			for (Field field : fields)
			{
				field.setAccessible(true);
				Object value = field.get(this);
				if (value != null)
				{
					json.put(field.getName(), value.toString());
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}
}
