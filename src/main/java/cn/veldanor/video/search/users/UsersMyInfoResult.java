/*
 * Parses the user-info response into a User, which InstallTask's callback reads through getUser.
 */
package cn.veldanor.video.search.users;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.User;

import org.json.JSONObject;

public class UsersMyInfoResult implements JSONCreator {
	private static final long serialVersionUID = 8923464381672950766L;
	
	private User user;
	
	public User getUser() {
		return user;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		user = new User();
		user.createFromJSON(json);
	}
	
	@Override
	public String toString() {
		// Throws a NullPointerException if called before createFromJSON, because user is null
		// until then.
		return user.toString();
	}
}
