/*
 * Robolectric tests of PersonHomeActivity's login, logout, help pages and update check, against a
 * local YoukuServer. start() calls StartTest's fresh() and wifi() before building the screen, and
 * stop() clears the static login state and the response set on UmengUpdateAgent. login(last,
 * finished) plays the OAuth flow by hand: it takes the address the Oauth2Activity WebView was told
 * to load, sends it to the local server, reads the 302 redirect and passes its Location to the
 * WebViewClient, then waits for Oauth2Activity to finish before cycling the home screen so it
 * shows the result.
 */
package cn.veldanor.video.app.activity;

import static cn.veldanor.video.StartTest.fresh;
import static cn.veldanor.video.StartTest.until;
import static cn.veldanor.video.StartTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.fragment.HelpFragment;
import cn.veldanor.video.lol.R;

import com.umeng.update.UmengUpdateAgent;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	YoukuServer server;
	ActivityController<PersonHomeActivity> home;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
		fresh();
		wifi();
		home = Robolectric.buildActivity(PersonHomeActivity.class).setup();
	}

	@After
	public void stop() {
		server.stop();
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
		UmengUpdateAgent.setResponse(null);
	}

	TextView name() {
		return (TextView) home.get().findViewById(R.id.tv_name);
	}

	void login() throws Exception {
		login(false, false);
	}

	/** Signs in from the menu, playing the browser that Robolectric's WebView is not; last: the redirect ends at its token; finished: it comes as a finished page. */
	void login(boolean last, boolean finished) throws Exception {
		name().performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		Oauth2Activity oauth = Robolectric.buildActivity(Oauth2Activity.class, intent).setup().get();
		WebView web = (WebView) oauth.findViewById(R.id.wv);
		// The WebView loads the public OAuth host; swapping in the local server's address makes
		// the same request reach the local server.
		String page = shadowOf(web).getLastLoadedUrl().replace("https://openapi.youku.com", server.url());
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read
		// instead of the target page.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		// With last, Location is cut at the first '&', so the address ends at the token and
		// parsing is covered for a token with nothing after it.
		location = last ? location.substring(0, location.indexOf('&')) : location;
		// finished picks onPageFinished instead of onPageStarted, so both callbacks are covered as
		// the point where the token is taken.
		if (finished)
			shadowOf(web).getWebViewClient().onPageFinished(web, location);
		else
			shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		until(() -> oauth.isFinishing());
		// Pausing and resuming the home screen runs its resume path again before the test reads
		// the shown name.
		home.pause().resume();
	}

	@Test
	public void loginFillsTheUserAndTheMenu() throws Exception {
		assertEquals("点击登录", name().getText().toString());
		login();
		assertEquals("刀塔小明", UserInfo.user.getName());
		// The token is also stored through WorkInfo, not only kept in memory.
		assertEquals("7c1f2a9e4b", WorkInfo.getString("access_token"));
		assertEquals("刀塔小明", name().getText().toString());
	}

	@Test
	public void tokenAsTheLastParameter() throws Exception {
		login(true, false);
		assertEquals("7c1f2a9e4b", WorkInfo.getString("access_token"));
		// Clearing the user makes the second login, through the finished-page callback, fill it
		// again.
		UserInfo.user = null;
		login(true, true);
		assertEquals("刀塔小明", UserInfo.user.getName());
	}

	@Test
	public void logoutForgetsTheUser() throws Exception {
		login();
		// The icon asks to confirm logout; idling the main looper runs the work posted by the
		// confirmation before the checks.
		home.get().findViewById(R.id.iv_icon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(UserInfo.user);
		// After logout the stored token is "-1", the same value stop() uses for no login.
		assertEquals("-1", WorkInfo.getString("access_token"));
		assertEquals("点击登录", name().getText().toString());
	}

	@Test
	public void helpPages() throws Exception {
		home.get().findViewById(R.id.tv_question).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HelpFragment);

		// HelpActivity is opened directly with the page name as an extra; the check reads the HTML
		// data given to its WebView.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("htmlName", "help.html");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("DOTA视频之家"));
	}

	@Test
	public void updateCheckWithoutAnUpdate() throws Exception {
		home.get().findViewById(R.id.tv_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no update available, the check ends in the expected toast.
		assertEquals("您已经是最新版本了", ShadowToast.getTextOfLatestToast());
	}
}
