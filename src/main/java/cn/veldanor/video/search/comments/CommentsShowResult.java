/*
 * Holds one Comment built from a JSON response by delegating parsing to Comment.createFromJSON.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.Comment;

import org.json.JSONObject;

public class CommentsShowResult implements JSONCreator {

	private Comment comment;
	
	@Override
	public void createFromJSON(JSONObject result)
	{
		comment = new Comment();
		comment.createFromJSON(result);
	}
	
	@Override
	public String toString()
	{
		// createFromJSON must run first, since comment is only created there.
		return comment.toString();
	}
}
