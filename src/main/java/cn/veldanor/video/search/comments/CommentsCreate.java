/*
 * Builds the form body for posting a comment, or a reply when reply_id is set, to be sent by
 * SearchUtil.requestPostConnection. Credentials are copied from UserInfo when the object is made,
 * and every value is URL-encoded as UTF-8.
 */
package cn.veldanor.video.search.comments;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.RequestPostMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发表评论（reply_id 不为空时为回复该评论）<br/>
 * 接口授权：OAuth 2.0<br/>
 * @see CommentsCreateResult
 *
 */
public class CommentsCreate implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;
	private String content;
	private String video_id;
	private String captcha_key;
	private String captcha_text;
	private String reply_id;

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setVideo_id(String video_id)
	{
		this.video_id = video_id;
	}

	public void setCaptcha_key(String captcha_key)
	{
		this.captcha_key = captcha_key;
	}

	public void setCaptcha_text(String captcha_text)
	{
		this.captcha_text = captcha_text;
	}

	public void setReply_id(String reply_id)
	{
		this.reply_id = reply_id;
	}

	@Override
	public String getURL()
	{
		return "https://openapi.youku.com/v2/comments/create.json";
	}

	@Override
	public String getParams()
	{
		StringBuilder params = new StringBuilder();
		// The four required pairs are always written, in this order; a null value becomes an empty
		// one, e.g. "&content=" rather than "&content=null".
		params.append("client_id=").append(encode(client_id));
		params.append("&access_token=").append(encode(access_token));
		params.append("&video_id=").append(encode(video_id));
		params.append("&content=").append(encode(content));
		// 可选参数，为空时不提交
		append(params, "captcha_key", captcha_key);
		append(params, "captcha_text", captcha_text);
		append(params, "reply_id", reply_id);
		return params.toString();
	}

	/**
	 * Adds "&name=value" only for a non-null, non-empty value, so an unset captcha or reply_id
	 * leaves no key at all.
	 */
	private static void append(StringBuilder params, String name, String value)
	{
		if (value != null && value.length() > 0)
		{
			params.append("&").append(name).append("=").append(encode(value));
		}
	}

	/**
	 * URLEncoder writes spaces as "+" and reserved or non-ASCII characters as %XX of their UTF-8
	 * bytes, so "hi there" becomes "hi+there"; the catch branch returns the raw text.
	 */
	private static String encode(String value)
	{
		if (value == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

}
