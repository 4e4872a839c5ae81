package cn.veldanor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.activity.WelcomActivity;
import cn.veldanor.video.app.fragment.NetConnectView;
import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.db.DataBaseHelp;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.ToastShow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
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
		// Static login state outlives the test, so it is reset for the next one.
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
		UserInfo.ALLOW_2GOR3G = false;
	}

	/** The device is on Wi-Fi, as the app expects before it goes online. */
	public static void wifi() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, and the app reads it, so it is set directly.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active network and the per-type lookup are set, so either query the app makes
		// sees Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	/**
	 * Stops the download queue of an earlier test and forgets it, the database singletons and the
	 * message window: each test starts as a new installation, on a device with an SD card.
	 */
	public static void fresh() {
		// The queue singleton is reached through its private static field.
		TaskQue old = ReflectionHelpers.getStaticField(TaskQue.class, "mQue");
		if (old != null) {
			synchronized (old) { // the queue's lock, which a segment moving on takes first
				old.destroy();
				for (VideoDInfo task : old.getTasks()) {
					task.setState(VideoDInfo.PAUSE); // stops its periodic save into the next test's database
					AsyncTask<?, ?, ?> lookup = ReflectionHelpers.getField(task, "mPlayPathTask");
					if (lookup != null)
						lookup.cancel(true); // a play-path lookup on its way calls back into no later test
				}
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ToastShow.INIT(RuntimeEnvironment.getApplication());
		// Clearing these singletons makes the next test open its database again instead of reusing
		// the previous one.
		for (String field : new String[] { "helper", "mUsersDao", "mPlayListDao", "mPlayListFavoritesDao", "mErrorDao" })
			ReflectionHelpers.setStaticField(DataBaseHelp.class, field, null);
		ReflectionHelpers.setStaticField(DBCommonHelp.class, "util", null);
		ReflectionHelpers.setStaticField(DBFavoriteUtil.class, "util", null);
		ReflectionHelpers.setStaticField(DBDownloadUtil.class, "mUtil", null);
		ReflectionHelpers.setStaticField(DBDownloadUtil.class, "mVideoDTaskDao", null);
		// The field is cleared only after the old queue has been stopped above.
		ReflectionHelpers.setStaticField(TaskQue.class, "mQue", null);
	}

	/** Runs the welcome screen on Wi-Fi until it starts the next activity. */
	public static Intent runWelcome() throws InterruptedException {
		fresh();
		wifi();
		Robolectric.buildActivity(WelcomActivity.class).setup();
		// Up to 200 rounds of 100 ms of looper time. The real sleep lets background threads
		// finish. Returns null if no activity was started.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	/** Idles the main looper until the condition holds, letting background tasks run. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds. If the condition still fails, the assert below fails the test.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the app as a user does and returns its main screen, showing its first column. */
	public static MainActivity startMain() throws InterruptedException {
		Intent next = runWelcome();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen counts as started once a fragment fills the content area.
		until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) != null);
		return main;
	}

	/** Opens the detail screen on a video of the stand-in, as a list does; waits for its tabs. */
	public static VideoDetailActivity openDetail(String videoId, String userId) throws InterruptedException {
		fresh();
		wifi();
		Video video = new Video();
		video.setId(videoId);
		User user = new User();
		user.setId(userId);
		video.setUser(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
				.putExtra("video", (Parcelable) video).putExtra("user", (Parcelable) user);
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		// The video view and the detail fragment's view both have to exist before the tabs can be
		// used.
		until(() -> detail.findViewById(R.id.vvv_play) != null
				&& ((Fragment) ReflectionHelpers.getField(detail, "mVideoDetailFragment")).getView() != null);
		return detail;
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

	@Test
	public void refreshOnMobileDataOnceAllowedShowsTheColumn() throws Exception {
		Intent next = runWelcome();
		// offline: no network, the stand-in cannot be reached
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// With no active network and an API address on a port nothing serves, the first load fails
		// and shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		System.setProperty("youku.api", "http://127.0.0.1:9");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		until(() -> ShadowLog.getLogsForTag("Toast").size() > 0);
		Fragment offline = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		assertTrue(offline instanceof NetConnectView);
		// back on mobile data, which the user has allowed before
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		System.setProperty("youku.api", server.url());
		// Without this permission the refresh would stop at the mobile-data check.
		UserInfo.ALLOW_2GOR3G = true;
		offline.getView().findViewById(R.id.bt_refresh).performClick();
		until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof VideosFragment);
	}
}
