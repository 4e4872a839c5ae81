/*
 * Keeps the id of the newly created comment from the response; optString yields "" when the key is
 * missing.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.JSONCreator;

import org.json.JSONObject;

/**
 * 发表评论的结果<br/>
 * JSON：{id}，id 为新评论的编号<br/>
 * @see CommentsCreate
 *
 */
public class CommentsCreateResult implements JSONCreator {

	private static final long serialVersionUID = 6920416815322537098L;

	private String id;

	public String getId()
	{
		return id;
	}

	@Override
	public void createFromJSON(JSONObject json)
	{
		id = json.optString("id");
	}

}
