/*
 * Tests the action bar on the detail screen (favourite, follow, download) against a local
 * YoukuServer. Each action is checked through the database helpers that store it and through the
 * label or dialog it leaves on screen. Messages are found among log entries tagged Toast, and
 * teardown resets the static login fields that the follow test sets.
 */
package cn.veldanor.video.app.fragment;

import static cn.veldanor.video.StartTest.openDetail;
import static cn.veldanor.video.StartTest.startMain;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class DetailBarTest {
	YoukuServer server;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
	}

	@After
	public void stop() {
		server.stop();
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
	}

	static boolean toast(String text) {
		// Matches only an exact message text, anywhere in the Toast log of the current test.
		return ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals(text));
	}

	@Test
	public void favouriteOnAndOff() throws Exception {
		VideoDetailActivity detail = openDetail("XNT1001", "dota_haitao");
		TextView label = (TextView) detail.findViewById(R.id.tv_uk_favorite);
		// Each click toggles both the favourite record and the label, so two clicks must bring
		// back the starting state.
		detail.findViewById(R.id.ll_uk_favorite).performClick();
		assertNotNull(DBFavoriteUtil.getFavoriteForId("XNT1001"));
		assertEquals("已收藏", label.getText().toString());
		detail.findViewById(R.id.ll_uk_favorite).performClick();
		assertNull(DBFavoriteUtil.getFavoriteForId("XNT1001"));
		assertEquals("收藏", label.getText().toString());
	}

	@Test
	public void followAndUnfollow() throws Exception {
		UserInfo.ACCESS_TOKEN = "7c1f2a9e4b";
		UserInfo.user = new User();
		startMain(); // installs the commentators
		VideoDetailActivity detail = openDetail("XNT1001", "dota_haitao");
		// The follow is stored locally first, and a dialog then offers to follow on Youku as well;
		// the positive button sends that request, whose success shows as a toast.
		detail.findViewById(R.id.ll_uk_follower).performClick();
		assertNotNull(DBFavoriteUtil.getFolloerForId("dota_haitao"));
		// the commentator stays in his column
		assertEquals("海涛", DBCommonHelp.getAllDotaUser().get(0).getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> toast("关注到优酷成功"));
		// A second click removes the local follow and turns the label back.
		detail.findViewById(R.id.ll_uk_follower).performClick();
		assertNull(DBFavoriteUtil.getFolloerForId("dota_haitao"));
		assertEquals("关注", ((TextView) detail.findViewById(R.id.tv_uk_follower)).getText().toString());
	}

	void download(VideoDetailActivity detail, int quality) {
		detail.findViewById(R.id.ll_download).performClick();
		// The dialog item picks the quality, and idle runs the main-looper work that the click
		// queued.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(quality);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadQueuedPerQuality() throws Exception {
		VideoDetailActivity detail = openDetail("XNT1001", "dota_haitao");
		// Dialog item i is stored under format formats[i]: item 0 becomes 4, item 1 becomes 1 and
		// item 2 becomes 7.
		int[] formats = { 4, 1, 7 };
		for (int i = 0; i < formats.length; i++) {
			final int format = formats[i];
			download(detail, i);
			until(() -> DBDownloadUtil.getVideoDInfo(format, "XNT1001") != null);
		}
		detail.findViewById(R.id.ll_download).performClick();
		// Once a quality is queued, its item in the dialog is relabelled as downloading.
		assertEquals("标清下载（正在下载）", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[0].toString());
	}

	@Test
	public void qualityWithoutSegments() throws Exception {
		VideoDetailActivity detail = openDetail("XNT1019", "dota_haitao");
		// Item 2 is the format-7 quality, for which XNT1019 has no segments, so an error toast
		// shows and no record is written.
		download(detail, 2);
		until(() -> toast("该视频无超清缓存资源，换其他资源试试吧。"));
		assertNull(DBDownloadUtil.getVideoDInfo(7, "XNT1019"));
	}
}
