/*
 * Builds a POST request that looks up one comment by its id. The endpoint URL is fixed. getParams
 * turns each declared field, client_id and comment_id, into a URL-encoded form pair. The response
 * is meant to be read into CommentsShowResult.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.RequestPostMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 根据评论ID获取评论的详细信息.<br/>
 * 接口授权：匿名<br/>
 * 返回类型：Comment<br/>
 * @see CommentsShowResult
 *
 */
public class CommentsShow implements RequestPostMessage {

	private String client_id;
	private String comment_id;
	
	public String getClient_id()
	{
		return client_id;
	}
	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}
	public String getComment_id()
	{
		return comment_id;
	}
	public void setComment_id(String comment_id)
	{
		this.comment_id = comment_id;
	}
	
	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/comments/show.json";
	}
	
	@Override
	public String getParams()
	{
		// Uses the fields declared directly on this class, so a new field added here is sent
		// automatically under its own name.
		Field[] fields = getClass().getDeclaredFields();
		StringBuilder params = new StringBuilder();

		int length = fields.length;
		for (int i = 0; i < length; i++)
		{
			try
			{
				Field field = fields[i];
				field.setAccessible(true);
				Object value = field.get(this);
				// Only a non-null value writes a name=value pair; the "&" below is placed by field
				// index, so a field set later still gets its separator.
				if (value != null)
				{
					params.append(field.getName() + "=");
				    params.append(URLEncoder.encode(value.toString(), "utf-8"));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (i != length - 1)
			{
				params.append("&");
			}
		}
		
		// With client "c" and comment "42" the body is client_id=c&comment_id=42, or the reverse
		// order, as reflection returns the fields.
		return params.toString();
	}
	
}
