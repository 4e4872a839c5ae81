/*
 * Downloads video XNT1001 through the app's TaskQue against a local YoukuServer: queue starts a
 * download from the detail screen's dialog, and the tests then check the files, the DBDownloadUtil
 * records and the DownloadActivity lists. Segments are fetched on background threads, so tests
 * poll with until or sleep on real time, while looper time is moved forward for timers and
 * handlers. onDisk adds up the file sizes in a video's download folder and is compared with SIZE.
 * The tests cover completion and playback, playing while downloading, pause and resume, deletion,
 * retry after the server drops, loss of Wi-Fi, and DownloadActivity's timer thread.
 */
package cn.veldanor.video.download;

import static cn.veldanor.video.StartTest.openDetail;
import static cn.veldanor.video.StartTest.until;
import static cn.veldanor.video.StartTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import cn.veldanor.video.app.activity.DownloadActivity;
import cn.veldanor.video.app.activity.PlayerInDowningActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.activity.VideoPlayerActivity;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.util.FileUtil;

import io.vov.vitamio.widget.VHVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

/** Downloads of XNT1001 in standard quality: four segments, 1453000 bytes in all. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * This has to equal the sizes the server returns for the four segments, because completion is
	 * checked by exact byte count.
	 */
	static final long SIZE = 1453000;
	YoukuServer server;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Queues the standard quality from the detail screen's download dialog. */
	void queue() throws Exception {
		queue(0, VideoDInfo.TYPE_NORM);
	}

	/** Queues a quality (the dialog's item, its play-path format) from the detail screen's download dialog. */
	void queue(int item, int format) throws Exception {
		VideoDetailActivity detail = openDetail("XNT1001", "dota_haitao");
		detail.findViewById(R.id.ll_download).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// This returns as soon as a record for the format exists, not when the download has
		// finished.
		until(() -> DBDownloadUtil.getVideoDInfo(format, "XNT1001") != null);
	}

	VideoDInfo task() {
		// This is the first task of the app-wide queue; each test queues only one video, so index
		// 0 is that video.
		return TaskQue.getQue(RuntimeEnvironment.getApplication()).getTasks().get(0);
	}

	static long onDisk(VideoDInfo info) {
		long size = 0;
		// listFiles returns null when the folder does not exist, and the loop then leaves size at
		// 0.
		File[] files = new File(FileUtil.getFileDownloadPath(info)).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			size += files[i].length();
		return size;
	}

	/** Starts the player screen as the downloads list asked and waits until it plays. */
	static VHVideoView playing(Class<? extends VideoPlayerActivity> screen, Intent play) throws Exception {
		VideoPlayerActivity player = Robolectric.buildActivity(screen, play).setup().get();
		final VHVideoView view = (VHVideoView) player.findViewById(R.id.vvv_play);
		until(() -> view.isPlaying());
		return view;
	}

	void finished() throws Exception {
		until(() -> DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001").getState() == VideoDInfo.DOWNLOADFINISHED);
	}

	@Test
	public void downloadsCompletelyAndPlaysFromTheDownloadedTab() throws Exception {
		queue();
		finished();
		VideoDInfo info = DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001");
		assertEquals(SIZE, onDisk(info));
		assertEquals(SIZE, info.getDownload_size());

		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloaded = (ListView) downloads.findViewById(R.id.lv_downloaded_videos);
		// Each adapter counts two rows beyond its videos, so subtracting 2 gives the number of
		// videos.
		assertEquals(1, downloaded.getAdapter().getCount() - 2);
		assertEquals(0, ((ListView) downloads.findViewById(R.id.lv_downloading_videos)).getAdapter().getCount() - 2);

		// Position 1 is the first video row, after the list's leading row.
		downloaded.performItemClick(downloaded, 1, 0);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		final VHVideoView view = playing(VideoPlayerActivity.class, play);
		// the first segment's 420 seconds played, it goes on to the second by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(421));
		final String second = Uri.fromFile(new File(FileUtil.getFileDownloadPath(info, 2))).toString();
		until(() -> ReflectionHelpers.getField(view, "mUri").toString().equals(second) && view.isPlaying());
	}

	@Test
	public void rowPastTwoMegabytesPlaysWhileDownloading() throws Exception {
		queue(2, VideoDInfo.TYPE_SUPER);
		// Super quality is used because the standard quality totals 1453000 bytes, which never
		// passes the 2 MB (2097152-byte) mark at which a row becomes playable.
		until(() -> DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_SUPER, "XNT1001").getDownload_size() > 2 * 1024 * 1024);
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloading = (ListView) downloads.findViewById(R.id.lv_downloading_videos);
		downloading.performItemClick(downloading, 1, 0);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(PlayerInDowningActivity.class.getName(), play.getComponent().getClassName());
		playing(PlayerInDowningActivity.class, play);
	}

	@Test
	public void pauseAndResumeContinueWhereTheyStopped() throws Exception {
		queue();
		// the first segment is complete and the second has begun, so the resume meets a complete segment
		until(() -> task().getPathTasks().size() > 1
				&& new File(FileUtil.getFileDownloadPath(task(), task().getPathTasks().get(0))).length() == task().getPathTasks().get(0).getPath().getSize()
				&& new File(FileUtil.getFileDownloadPath(task(), task().getPathTasks().get(1))).length() > 0);
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloading = (ListView) downloads.findViewById(R.id.lv_downloading_videos);
		// The state icon on row 1 toggles between pause and resume for that task.
		downloading.getAdapter().getView(1, null, downloading).findViewById(R.id.iv_download_state).performClick();
		assertEquals(VideoDInfo.PAUSE, task().getState());
		// The sleep lets a write already in progress end before the size is sampled, and the size
		// must then hold through a second of looper time and half a second of real time.
		Thread.sleep(300);
		long stopped = onDisk(task());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(500);
		assertEquals(stopped, onDisk(task()));
		assertTrue(stopped < SIZE);

		downloading.getAdapter().getView(1, null, downloading).findViewById(R.id.iv_download_state).performClick();
		finished();
		// An exact SIZE after resuming shows that no bytes were written twice and none were lost.
		assertEquals(SIZE, onDisk(DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001")));
	}

	static Set<Thread> timers() {
		// Threads of java.util.Timer are named Timer- followed by a number by default, which is
		// how the list's timer is found.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void leavingTheListEndsItsTimer() throws Exception {
		Set<Thread> before = timers();
		ActivityController<DownloadActivity> downloads = Robolectric.buildActivity(DownloadActivity.class).setup();
		Set<Thread> its = timers();
		// Taking away the threads that were there before leaves only the ones that
		// DownloadActivity started.
		its.removeAll(before);
		assertFalse(its.isEmpty());
		downloads.pause().stop().destroy();
		until(() -> its.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void deleteRemovesTheFiles() throws Exception {
		queue();
		finished();
		VideoDInfo info = DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001");
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloaded = (ListView) downloads.findViewById(R.id.lv_downloaded_videos);
		// A long click asks for confirmation, and its positive button deletes both the folder and
		// the record.
		downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(FileUtil.getFileDownloadPath(info)).exists());
		assertNull(DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001"));
	}

	@Test
	public void deletingADownloadStopsItsSaves() throws Exception {
		queue();
		until(() -> task().getDownload_size() > 0);
		VideoDInfo info = task();
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloading = (ListView) downloads.findViewById(R.id.lv_downloading_videos);
		downloading.getOnItemLongClickListener().onItemLongClick(downloading, null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// create_time serves as the sign of a save here: after deletion it must not change within
		// 1.5 seconds.
		long saved = info.getCreate_time();
		Thread.sleep(1500);
		assertEquals(saved, info.getCreate_time());
	}

	@Test
	public void deleteWhileASegmentThreadMovesOnDoesNotHang() throws Exception {
		queue();
		until(() -> task().getDownload_size() > 0);
		VideoDInfo info = task();
		TaskQue que = info.getQue();
		// Pausing first keeps the running download out of the way of the hand-driven downNext
		// below.
		que.pause(info);
		// the UI is inside the queue when the segment's thread moves on to the next
		Thread ui = new Thread(() -> {
			// This thread holds the queue's monitor while downNext runs on another thread, and
			// waits until that thread blocks, or ends, before calling delete. If the two lock each
			// other out, ui is still alive after the 3-second join; the daemon flag keeps such a
			// thread from holding the JVM open.
			synchronized (que) {
				Thread segment = new Thread(info::downNext);
				segment.start();
				while (segment.isAlive() && segment.getState() != Thread.State.BLOCKED)
					Thread.onSpinWait();
				que.delete(info);
			}
		});
		ui.setDaemon(true);
		ui.start();
		ui.join(3000);
		assertFalse(ui.isAlive());
	}

	@Test
	public void segmentErrorIsRetried() throws Exception {
		queue();
		until(() -> task().getDownload_size() > 0);
		int port = server.port();
		// The port is saved so the restarted server can take the same address; one second of
		// looper time lets failed segments try again with the server gone.
		server.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001").getState() != VideoDInfo.DOWNLOADFINISHED);
		// After the server comes back, the retries have to finish the download with every byte
		// present.
		server = YoukuServer.start(port);
		finished();
		assertEquals(SIZE, onDisk(DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, "XNT1001")));
	}

	@Test
	public void queueWaitsForWifi() throws Exception {
		queue();
		until(() -> task().getDownload_size() > 0);
		// off Wi-Fi: the queue stops
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network and Wi-Fi marked disconnected, the broadcast lets the app's
		// receivers see the change.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// After a short settle the size has to stay the same, which shows that the queue really
		// stopped.
		Thread.sleep(300);
		long stopped = onDisk(task());
		Thread.sleep(500);
		assertEquals(stopped, onDisk(task()));
		// back on Wi-Fi: it goes on
		wifi();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		finished();
	}
}
