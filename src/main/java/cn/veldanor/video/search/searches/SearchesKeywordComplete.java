/*
 * Builds a GET URL that asks for the completion words of a keyword. Every non-null declared field
 * becomes a URL-encoded query pair. client_id starts from UserInfo and noextra starts at 1.
 * keyword starts as null, so it is left out of the URL until setKeyword is called.
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestGetMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 根据关键字获取完整的相关词列表<br/>
 * 接口授权：匿名<br/>
 *
 */
public class SearchesKeywordComplete implements RequestGetMessage {
	
	private String keyword;
	private String client_id = UserInfo.CLIENT_ID;
	/**
	 * An int, so it is never skipped by the null check in getURL and is always sent.
	 */
	private int noextra = 1;
	
	/**
	 * 获取client_id
	 * @return client_id
	 */
	public String getClient_id()
	{
		return client_id;
	}
	/**
	 * 设置client_id
	 * @param client_id
	 */
	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}
	/**
	 * 获取keyword
	 * @return keyword
	 */
	public String getKeyword()
	{
		return keyword;
	}
	/**
	 * 设置keyword
	 * @param keyword
	 */
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	/**
	 * 获取noextra
	 * @return noextra
	 */
	public int getNoextra()
	{
		return noextra;
	}
	/**
	 * 设置noextra
	 * @param noextra
	 */
	public void setNoextra(int noextra)
	{
		this.noextra = noextra;
	}
	
	@Override
	public String getURL()
	{
		// Field names are used as query names, so the fields must keep the server's spelling.
		Field[] fields = getClass().getDeclaredFields();
		StringBuilder url = new StringBuilder();
		url.append("https://openapi.youku.com/v2/searches/keyword/complete.json?");
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				Object value = field.get(this);
				if (value != null)
				{
					url.append(field.getName() + "=");
					// URLEncoder encodes as UTF-8, so a keyword in Chinese characters becomes %XX
					// byte escapes.
					url.append(URLEncoder.encode(value.toString(), "utf-8") + "&");
				}
			} catch (Exception e)
			{
			}
		}
		// Cuts off the final "&", or the "?" if every field was null. For example, keyword "abc"
		// yields complete.json?keyword=abc&client_id=...&noextra=1 in reflection order.
		return url.substring(0, url.length() - 1);
	}
	
}
