/*
 * Parses a friendship-create response: createFromJSON builds a new User from the whole JSON
 * object, and getUser returns null until that has run.
 */
package cn.veldanor.video.search.users;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.User;

import org.json.JSONObject;

public class UsersFriendshipCreateResult implements JSONCreator {
	private static final long serialVersionUID = 1793268560846217854L;
	
	private User user;

	public User getUser() {
		return user;
	}
	
	@Override
	public void createFromJSON(JSONObject json) {
		user = new User();
		user.createFromJSON(json);
	}
}
