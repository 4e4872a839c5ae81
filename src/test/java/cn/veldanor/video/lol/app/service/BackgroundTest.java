/*
 * Robolectric tests of two background paths: a connectivity broadcast that starts
 * AutoRefreshService and leads to a notification for a newer LoL video, and the update offer shown
 * when the main screen starts, which is then either installed or fails. Each test starts a
 * YoukuServer and points the "youku.api" property at it before any app code runs. The update
 * response, the online config map and the default uncaught exception handler are static, so stop()
 * resets all three to keep one test from affecting the next.
 */
package cn.veldanor.video.lol.app.service;

import static cn.veldanor.video.StartTest.startMain;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.util.FileUtil;
import cn.veldanor.video.util.UpdateUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	YoukuServer server;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		// Must be set before startMain or networkUp, which reach the server through this property.
		System.setProperty("youku.api", server.url());
	}

	@After
	public void stop() {
		server.stop();
		UmengUpdateAgent.setResponse(null);
		// Puts back the "" that MobclickAgent starts with, after the forced-update test changed
		// it.
		ReflectionHelpers.<Map<String, String>>getStaticField(MobclickAgent.class, "CONFIG").put("update", "");
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A network comes up: the receiver starts the service, which looks for new LoL videos. */
	void networkUp() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the service start without running it, so the test takes the intent
		// and drives create and startCommand itself.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AutoRefreshService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AutoRefreshService.class, started).create().startCommand(0, 1);
		// it looks at once in the afternoon, else at noon
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		// The idle runs until noon today plus one second, or just one second once noon has passed.
		// At 09:30 it idles about 2.5 h + 1 s. Seconds and milliseconds keep their current values,
		// and the extra second covers them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, noon.getTimeInMillis() - System.currentTimeMillis()) + 1000));
	}

	@Test
	public void newerVideoIsNotifiedOlderIsNot() throws Exception {
		startMain();
		// Videos published after this time count as new.
		WorkInfo.put("lol_last_time", "2013-07-01 00:00:00");
		networkUp();
		until(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		// the most viewed of the LoL feed's videos published since then, not the more viewed older one
		assertEquals("小苍 阿狸天梯解说 第3期", notification.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// another day: nothing new since
		notifications().cancelAll();
		// Clears the stored refresh time so the second network event looks again.
		WorkInfo.put("refresh_time", 0L);
		networkUp();
		// An absence cannot be waited for, so this gives real threads about 1 s and the looper 5 s
		// before checking that nothing was posted.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}

	/** Offers version 2.0 when the main screen starts; returns the screen, showing the offer. */
	MainActivity offer() throws Exception {
		UpdateResponse response = new UpdateResponse();
		response.version = "2.0";
		response.updateLog = "新增英雄篇";
		response.size = "420000";
		response.target_size = "420000";
		// The download is a segment of the local server. It is 420000 bytes long, the length the
		// install test checks.
		response.path = server.url() + "/segments/XNT1001/3gphd/0";
		UmengUpdateAgent.setResponse(response);
		MainActivity main = startMain();
		// UmengUpdateAgent answers on a later main-looper turn, so the dialog appears
		// asynchronously.
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog remind = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本更新", shadowOf(remind).getTitle().toString());
		assertTrue(shadowOf(remind).getMessage().toString().startsWith("更新版本:2.0\n"));
		return main;
	}

	@Test
	public void updateAtStartIsOfferedAndInstalled() throws Exception {
		final MainActivity main = offer();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the package downloaded, its installer is opened
		until(() -> {
			ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
			// Discards any started activity that is not the installer's ACTION_VIEW, so the next
			// peek reaches the later ones.
			if (next != null && !Intent.ACTION_VIEW.equals(next.intent.getAction()))
				shadowOf(main).getNextStartedActivityForResult();
			return next != null && Intent.ACTION_VIEW.equals(next.intent.getAction());
		});
		ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UpdateUtil.INSTALL_REQUEST, install.requestCode);
		// The installed file must be the whole package downloaded from the server.
		assertEquals(420000, new File(install.intent.getData().getPath()).length());
	}

	@Test
	public void forcedUpdateThatCannotBeSavedIsClosedAndTold() throws Exception {
		ReflectionHelpers.<Map<String, String>>getStaticField(MobclickAgent.class, "CONFIG")
				.put("update", "{\"versionName\":\"2.0\",\"forceUpdate\":true}");
		final Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		offer();
		// a file stands where the package's folder should be
		File dir = new File(FileUtil.getNewAppSaveDir());
		// delete() only succeeds on an empty directory, so this requires the save folder to exist
		// and be empty before a plain file takes its place.
		assertTrue(dir.delete() && dir.createNewFile());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Right after the click, the latest dialog is the download progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		until(() -> !progress.isShowing());
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("更新下载失败")));
		assertNull(crash[0]);
	}
}
