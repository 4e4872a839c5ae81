/*
 * Followed-author row in the followers table, keyed by user id. Its user column is a foreign key
 * that ORMLite refreshes automatically when the row is read.
 */
package cn.veldanor.video.search.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地关注的作者<br/>
 * id 即用户id，用户本身保存在 users 表
 */
@DatabaseTable(tableName = "followers")
public class Follower {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
