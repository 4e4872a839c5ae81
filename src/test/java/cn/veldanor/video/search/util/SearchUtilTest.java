/*
 * Tests SearchUtil.requestPostConnection with a UsersMyInfo request. Against a running
 * YoukuServer, an "expired" token yields an ErrorException of type TokenException. Against a
 * server that has already been stopped, the call returns null. Each test ends by resetting
 * ACCESS_TOKEN to "-1".
 */
package cn.veldanor.video.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.users.UsersMyInfo;
import cn.veldanor.video.search.users.UsersMyInfoResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {

	@After
	public void logout() {
		UserInfo.ACCESS_TOKEN = "-1";
	}

	@Test
	public void apiErrorBodyBecomesErrorException() throws Exception {
		YoukuServer server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
		try {
			UserInfo.ACCESS_TOKEN = "expired";
			JSONCreator result = SearchUtil.requestPostConnection(new UsersMyInfo(), new UsersMyInfoResult());
			assertTrue(result instanceof ErrorException);
			assertEquals("TokenException", ((ErrorException) result).getType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void deadServerGivesNull() throws Exception {
		YoukuServer server = YoukuServer.start();
		String url = server.url();
		// Stopping the server first leaves its URL with nothing listening, so the request cannot
		// connect.
		server.stop();
		System.setProperty("youku.api", url);
		assertNull(SearchUtil.requestPostConnection(new UsersMyInfo(), new UsersMyInfoResult()));
	}
}
