/*
 * A JSONCreator whose createFromJSON ignores the JSON, so it never carries data.
 */
package cn.veldanor.video.search;

import org.json.JSONObject;

public class Oauth2TokenResult implements JSONCreator {

	public static final String TAG = Oauth2TokenResult.class.getSimpleName();

	@Override
	public void createFromJSON(JSONObject json) {

	}

}
