package cn.veldanor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.WelcomActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	YoukuServer server;

	@Before
	public void startServer() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
	}

	/** The device is on Wi-Fi, as the app expects before it goes online. */
	static void wifi() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	/** Runs the welcome screen on Wi-Fi until it starts the next activity. */
	static Intent runWelcome() throws InterruptedException {
		wifi();
		Robolectric.buildActivity(WelcomActivity.class).setup();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void welcomeReachesMainWithSavedLogin() throws Exception {
		WorkInfo.put("access_token", "7c1f2a9e4b");
		// the saved login is read when the application starts
		RuntimeEnvironment.getApplication().onCreate();

		Intent next = runWelcome();

		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("刀塔小明", UserInfo.user.getName());
		Robolectric.buildActivity(MainActivity.class, next).setup();
	}
}
