/*
 * Builds a GET URL that fetches the comments on one video, one page at a time. getURL reads every
 * field declared on this class by reflection and appends each non-null one as a URL-encoded query
 * pair. Fields left null, such as an unset video_id, are left out. The ints page and count are
 * never null, so they are always sent.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.search.RequestGetMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 根据视频获取评论.<br />
 * 接口授权：匿名<br />
 *
 */
public class CommentsByVideo implements RequestGetMessage {

	private String client_id;
	private String video_id;
	private int page = 1;
	private int count = 20;
	
	public String getClient_id()
	{
		return client_id;
	}
	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}
	public String getVideo_id()
	{
		return video_id;
	}
	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}
	public int getPage()
	{
		return page;
	}
	public void setPage(int page)
	{
		this.page = page;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	
	@Override
	public String getURL()
	{
		Field[] fields = getClass().getDeclaredFields();
		StringBuilder url = new StringBuilder();
		url.append("https://openapi.youku.com/v2/comments/by_video.json?");
		// Reflection here sees only fields declared on CommentsByVideo itself, which is why
		// subclasses override getURL instead of adding fields.
		for (Field field : fields)
		{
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
		// Drops the last character: the trailing "&" after the final pair, or the "?" when nothing
		// was appended. For example, client "c" and video "v1" give
		// by_video.json?client_id=c&video_id=v1&page=1&count=20 in reflection order.
		return url.substring(0, url.length() - 1);
	}
	
}
