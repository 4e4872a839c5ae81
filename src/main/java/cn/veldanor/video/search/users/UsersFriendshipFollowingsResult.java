/*
 * Parses a paged followings response: createFromJSON reads total, page and count, then builds a
 * User from each entry of the "users" array and appends it to the list.
 */
package cn.veldanor.video.search.users;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersFriendshipFollowingsResult implements JSONCreator {
	private static final long serialVersionUID = 6297969249653120626L;

	private ArrayList<User> users;
	private int total;
	private int page;
	private int count;
	
	public UsersFriendshipFollowingsResult() {
		users = new ArrayList<User>();
		// These defaults hold until parsing: an empty list, total 0, page 1 and count 20.
		total = 0;
		page = 1;
		count = 20;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		// optInt returns 0 for a missing key, so a response without these keys replaces the
		// defaults with 0.
		total = json.optInt("total");
		page = json.optInt("page");
		count = json.optInt("count");
		
		JSONArray members = json.optJSONArray("users");
		if (members == null) {
			return;
		}
		
		int len = members.length();
		// Entries are appended to the existing list, so parsing twice adds to the earlier users.
		for (int i=0; i < len; i++) {
			try {
				User child = new User();
				// A malformed entry is logged and skipped, so the list can be shorter than the
				// array.
				child.createFromJSON(members.getJSONObject(i));
				users.add(child);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
