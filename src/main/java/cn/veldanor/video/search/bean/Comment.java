/*
 * Video comment bean filled from a JSON object. The commenter is parsed into a User and the source
 * is reduced to its name. Missing keys keep the current values, and user and source stay null when
 * their objects are absent.
 */
package cn.veldanor.video.search.bean;

import cn.veldanor.video.search.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频评论<br/>
 * JSON：{id,content,published,user:{id,name,link},source:{name,link}}
 */
public class Comment implements JSONCreator {

	private static final long serialVersionUID = 7731934510468233172L;

	private String id = "";

	private String content = "";

	/**
	 * 发布时间
	 */
	private String published = "";

	/**
	 * 评论者，JSON中没有时为null
	 */
	private User user;

	/**
	 * 评论来源，JSON中没有时为null
	 */
	private Source source;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getPublished() {
		return published;
	}

	public User getUser() {
		return user;
	}

	public Source getSource() {
		return source;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id", id);
		content = json.optString("content", content);
		published = json.optString("published", published);
		// Each call that finds a user object creates a new User, replacing any earlier one.
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User();
			user.createFromJSON(u);
		}
		JSONObject s = json.optJSONObject("source");
		if (s != null) {
			source = new Source();
			// The fallback is the new Source's empty name, so a missing name gives an empty
			// string.
			source.name = s.optString("name", source.name);
		}
	}

	@Override
	public String toString() {
		return "[" + id + " , " + content + "]";
	}

	/**
	 * 评论来源（如 "优酷网"）
	 */
	public static class Source implements Serializable {

		private static final long serialVersionUID = -6281532766213905710L;

		private String name = "";

		public String getName() {
			return name;
		}
	}

}
