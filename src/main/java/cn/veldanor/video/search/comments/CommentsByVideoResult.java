/*
 * Turns a comments response into a total and a list of Comment objects, each filled by
 * Comment.createFromJSON.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频的评论<br/>
 * JSON：{total,page,count,comments:[...]}<br/>
 * @see CommentsByVideo
 *
 */
public class CommentsByVideoResult implements JSONCreator {

	private static final long serialVersionUID = -5512983072446108193L;

	private int total = 0;
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public int getTotal()
	{
		return total;
	}

	public ArrayList<Comment> getComments()
	{
		return comments;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		// Clearing first lets one instance be reused for the next page without piling up old
		// comments; total keeps its previous value when the key is missing, and json must not be
		// null.
		comments.clear();
		total = json.optInt("total", total);
		JSONArray array = json.optJSONArray("comments");
		if (array == null)
		{
			return;
		}
		for (int i = 0, length = array.length(); i < length; i++)
		{
			JSONObject item = array.optJSONObject(i);
			// Array entries that are not objects are skipped rather than failing the whole page.
			if (item == null)
			{
				continue;
			}
			Comment comment = new Comment();
			comment.createFromJSON(item);
			comments.add(comment);
		}
	}

}
