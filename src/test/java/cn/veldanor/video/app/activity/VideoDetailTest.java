/*
 * Exercises playback on VideoDetailActivity: each test opens MainActivity, taps the first video in
 * its list and reuses the resulting Intent to build the detail screen. m3u8 addresses on
 * m.youku.com are reached through the local server by way of the JVM http proxy properties. The
 * helper detail waits for the player view and the Vitamio controller, and play waits until
 * playback runs, so tests only touch the controller once it exists. Private fields such as
 * url_norm, url_high and mUri are read by reflection to check which address the player was given.
 */
package cn.veldanor.video.app.activity;

import static cn.veldanor.video.StartTest.startMain;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.VolumAndBrightnessPopupWindow;

import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
	YoukuServer server;
	Intent open;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
		// the player's m3u8 addresses (m.youku.com) reach the stand-in as their http proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port has to match this run's server, since each start chooses its own port.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		MainActivity main = startMain();
		// the first column's first video, tapped in its list
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_videos);
		list.performItemClick(list, 0, 0);
		// This Intent carries the tapped video in its "video" extra, which the tests read back
		// later.
		open = shadowOf(main).getNextStartedActivity();
	}

	@After
	public void stop() {
		server.stop();
	}

	VideoDetailActivity detail(Intent intent) throws Exception {
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		// setup() alone is not enough, because the controller is created asynchronously after the
		// activity is up.
		until(() -> detail.findViewById(R.id.vvv_play) != null && ReflectionHelpers.getField(detail, "mVitamioController") != null);
		return detail;
	}

	VHVideoView play(final VideoDetailActivity detail) throws Exception {
		detail.findViewById(R.id.iv_play).performClick();
		final VHVideoView player = (VHVideoView) detail.findViewById(R.id.vvv_play);
		// Tapping the play icon starts loading the address, and isPlaying turns true only once the
		// player has begun.
		until(() -> player.isPlaying());
		return player;
	}

	@Test
	public void opensOnAVideoAndPlaysIt() throws Exception {
		assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
		VideoDetailActivity detail = detail(open);
		VHVideoView player = play(detail);
		// it plays the m3u8 address it built for the video, whose segments add up to the video's length
		Video video = open.getParcelableExtra("video");
		String url = ReflectionHelpers.getField(detail, "url_norm");
		assertTrue(url.startsWith("http://m.youku.com/player/getM3U8/vid/" + video.getId() + "/type/flv/ts/"));
		assertEquals(url, ReflectionHelpers.getField(player, "mUri").toString());
		// The bean holds the duration in seconds and the player reports milliseconds, so for
		// example 420 seconds has to equal 420000.
		assertEquals(video.getDuration() * 1000L, player.getDuration());
	}

	@Test
	public void pausedWhileTheEngineStarts() throws Exception {
		PausedExecutorService engine = new PausedExecutorService();
		// AsyncTasks now go to this paused executor, so the engine's startup runs only when runAll
		// is called, after the pause/resume cycle has already happened.
		ShadowPausedAsyncTask.overrideExecutor(engine);
		ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, open).setup();
		controller.pause().resume();
		engine.runAll();
		// The controller must still be created even though the activity was paused and resumed
		// before the engine finished starting.
		until(() -> ReflectionHelpers.getField(controller.get(), "mVitamioController") != null);
	}

	@Test
	public void switchesDefinition() throws Exception {
		VideoDetailActivity detail = detail(open);
		VHVideoView player = play(detail);
		VHMediaController controller = ReflectionHelpers.getField(detail, "mVitamioController");
		// the controller's definition button opens the chooser, which switches to high definition
		SettingsTest.button(controller, "普清").performClick();
		assertTrue(controller.getPathChoose().isShowing());
		((RadioGroup) controller.getPathChoose().findViewById(R.id.rg_choose)).check(R.id.rb_hd);
		// Choosing high definition stores play_type 1 in WorkInfo, which is how the choice is
		// kept.
		assertEquals(1, WorkInfo.getInt("play_type"));
		String url = ReflectionHelpers.getField(detail, "url_high");
		assertTrue(url.contains("/type/mp4/"));
		// The player must switch to url_high and be playing again, which can take a moment after
		// the switch.
		until(() -> url.equals(ReflectionHelpers.getField(player, "mUri").toString()) && player.isPlaying());
	}

	@Test
	public void controllerOpensTheVolumePopup() throws Exception {
		VideoDetailActivity detail = detail(open);
		play(detail);
		VHMediaController controller = ReflectionHelpers.getField(detail, "mVitamioController");
		SettingsTest.button(controller, "音量").performClick();
		// The popup is a static singleton, so it is read from the class and not from the activity.
		Object popup = ReflectionHelpers.getStaticField(VolumAndBrightnessPopupWindow.class, "mVolumAndBrightnessPopupWindow");
		assertTrue(((PopupWindow) ReflectionHelpers.getField(popup, "mPopupWindow")).isShowing());
		// opening the brightness popup leaves the stored brightness alone
		Settings.System.putInt(detail.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
		SettingsTest.button(controller, "亮度").performClick();
		assertEquals(10, Settings.System.getInt(detail.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void savesHistoryOnBackAndResumes() throws Exception {
		VideoDetailActivity detail = detail(open);
		VHVideoView player = play(detail);
		// Moving the main looper clock 30 seconds forward carries the playback position past 30000
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Leaving the screen with back writes a History row that holds the last position.
		detail.onBackPressed();
		Video video = open.getParcelableExtra("video");
		History history = DBFavoriteUtil.getHistoryByVideo(video);
		assertTrue(history.getLast_position() >= 30000);

		VideoDetailActivity again = detail(open);
		VHVideoView resumed = play(again);
		assertTrue(resumed.getCurrentPosition() >= 30000);
		// The resume notice must show a time that starts at 00:3, which fits the 30 seconds or
		// more that were saved.
		assertTrue(((TextView) again.findViewById(R.id.tv_toast)).getText().toString().startsWith("继续从 00:3"));
	}

	@Test
	public void playPathErrorIsReported() throws Exception {
		Video gone = new Video();
		gone.setId("XNTdeleted");
		gone.setTitle("已删除的视频");
		gone.setUser(new User());
		// The video extra is replaced with an id the server does not know, while the rest of the
		// original Intent is kept.
		Intent intent = new Intent(open).putExtra("video", (android.os.Parcelable) gone);
		VideoDetailActivity detail = detail(intent);
		VHMediaController controller = ReflectionHelpers.getField(detail, "mVitamioController");
		// Asking for the standard-quality cache of this video fails, and the failure is reported
		// as a toast, which the test finds in the Toast log.
		controller.getPathChoose().findViewById(R.id.tv_norm_download).performClick();
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("添加普清缓存失败")));
	}
}
