/*
 * Robolectric tests that drive MainActivity against a local YoukuServer whose address goes to the
 * app through the "youku.api" system property, then read each content fragment's list by
 * reflection. Each test gets a new server and main screen in start(). stop() shuts the server and
 * resets the static login state in UserInfo, which would otherwise carry into the next test. The
 * column and author helpers change the navigation or tap a row, then wait through until() for a
 * new fragment of the expected class, because lists load asynchronously. SearchTest reuses the
 * static rebuildKeepingTheList.
 */
package cn.veldanor.video.app;

import static cn.veldanor.video.StartTest.startMain;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.activity.DownloadActivity;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.PersonHomeActivity;
import cn.veldanor.video.app.activity.SystemSettingActivity;
import cn.veldanor.video.app.fragment.ColumnItemsFragment;
import cn.veldanor.video.app.fragment.ColumnLoLFragment;
import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.app.fragment.VideosUserFragment;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.videos.VideosByUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	YoukuServer server;
	MainActivity main;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		// The property is set before startMain, so any request made while the screen starts
		// already sees the local server's address.
		System.setProperty("youku.api", server.url());
		main = startMain();
	}

	@After
	public void stop() {
		server.stop();
		// These statics are set by followAndUnfollowAnAuthor and live beyond the activity, so they
		// are reset here.
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
	}

	Fragment in(int id) {
		return main.getSupportFragmentManager().findFragmentById(id);
	}

	/** The videos the content area lists. */
	List<Video> videos() {
		Fragment list = in(R.id.fl_content);
		// VideosFragment keeps its list in mVideos and the other content fragments keep theirs in
		// videos; ReflectionHelpers throws if the named field is missing.
		return ReflectionHelpers.getField(list, list instanceof VideosFragment ? "mVideos" : "videos");
	}

	/** Chooses a column and waits for the content area to show the given list. */
	void column(int index, final Class<?> shown) throws Exception {
		// A VideosFragment column replaces the content area directly, while any other column fills
		// fl_column, so the wait watches whichever area that column changes.
		final int area = shown == VideosFragment.class ? R.id.fl_content : R.id.fl_column;
		// Remembering the old fragment stops the wait from passing at once when a fragment of the
		// same class is already shown.
		final Fragment before = in(area);
		((RadioGroup) main.findViewById(R.id.vg_nav)).check(index);
		until(() -> shown.isInstance(in(area)) && in(area) != before);
	}

	/** Taps an item of the column list and waits for its videos. */
	void author(int position, final Class<?> shown) throws Exception {
		final Fragment before = in(R.id.fl_content);
		ListView items = (ListView) in(R.id.fl_column).getView().findViewById(R.id.ll_nav);
		// Positions are shifted by one, as in author(int), so index 0 means list position 1; the
		// data index is passed as the id.
		items.performItemClick(items, position + 1, position);
		until(() -> shown.isInstance(in(R.id.fl_content)) && in(R.id.fl_content) != before);
	}

	/** The system rebuilds the screen, as after a rotation, while the column's own search fails: the shown list stays. */
	static MainActivity rebuildKeepingTheList(MainActivity main) throws Exception {
		// Saves the real client id so it can be put back once the failing request is done.
		String clientId = UserInfo.CLIENT_ID;
		UserInfo.CLIENT_ID = "unknown";
		// Robolectric's shadow keeps the activity's controller in a private field, and recreate()
		// on it rebuilds the activity as the system would; callers must use the returned instance
		// instead of the old one.
		ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
		main = (MainActivity) screen.recreate().get();
		// Waiting for the error toast shows the rebuilt screen's request has finished and failed
		// before the id is restored.
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("应用编号无效")));
		UserInfo.CLIENT_ID = clientId;
		return main;
	}

	String author(int position) {
		ListView items = (ListView) in(R.id.fl_column).getView().findViewById(R.id.ll_nav);
		// Reads the adapter item at the same shifted position used for clicks.
		return (String) items.getAdapter().getItem(position + 1);
	}

	@Test
	public void everyColumnShowsTheStandInsVideos() throws Exception {
		// The first content fragment appears asynchronously, so the count waits for it.
		until(() -> in(R.id.fl_content) instanceof VideosFragment);
		assertEquals(9, videos().size());

		column(1, ColumnItemsFragment.class);
		assertEquals("海涛", author(0));
		assertEquals("零零", author(2));
		author(1, VideosUserFragment.class);
		assertEquals("小雨", videos().get(0).getUser().getName());

		column(3, ColumnItemsFragment.class);
		assertEquals("DC", author(1));
		author(1, VideosUserFragment.class);
		assertEquals(5, videos().size());

		// Column 2 brings a VideosFragment back into the content area, which column() watches
		// instead of fl_column.
		column(2, VideosFragment.class);
		assertEquals(9, videos().size());

		// Column 4 shows ColumnLoLFragment; its first row opens a VideosFragment and its second
		// row opens an author's list.
		column(4, ColumnLoLFragment.class);
		author(0, VideosFragment.class);
		assertEquals(8, videos().size());
		author(1, VideosUserFragment.class);
		assertEquals("Miss", videos().get(0).getUser().getName());
	}

	View menu(int item) {
		in(R.id.fl_content).getView().findViewById(R.id.iv_view_menu).performClick();
		// Clicking iv_view_menu shows the menu first; the PopupWindow is then reached through the
		// fragment's popMenu field and its mPopup field. The item view is returned unclicked, so
		// the caller decides the action.
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(in(R.id.fl_content), "popMenu"), "mPopup");
		return popup.getContentView().findViewById(item);
	}

	@Test
	public void authorVideosSortAndPage() throws Exception {
		column(1, ColumnItemsFragment.class);
		author(0, VideosUserFragment.class);
		// The first page holds 20 videos, newest first, as the next line checks by comparing
		// publish dates.
		assertEquals(20, videos().size());
		assertTrue(videos().get(0).getPublished().compareTo(videos().get(1).getPublished()) > 0);

		menu(R.id.tv_view_as_playcount).performClick();
		// Checking both the size and a top view count above 80000 keeps the wait from passing on
		// the old page before the re-sorted one replaces it.
		until(() -> videos().size() == 20 && videos().get(0).getView_count() > 80000);
		assertTrue(videos().get(0).getView_count() >= videos().get(19).getView_count());

		ListView list = (ListView) in(R.id.fl_content).getView().findViewById(R.id.lv_videos);
		// Selecting the last of the 20 rows loads the next page, which adds 5 rows for a total of
		// 25.
		list.setSelection(19);
		until(() -> videos().size() == 25);
		// rebuilt, the list knows its order and can go back to the newest first
		main = rebuildKeepingTheList(main);
		menu(R.id.tv_view_as_publish).performClick();
		// Going back to newest first reloads from the first page, so the list shrinks from 25 back
		// to 20.
		until(() -> videos().size() == 20 && videos().get(0).getPublished().compareTo(videos().get(1).getPublished()) > 0);
	}

	@Test
	public void followAndUnfollowAnAuthor() throws Exception {
		// A token and an empty User make the screen act as logged in; stop() clears both.
		UserInfo.ACCESS_TOKEN = "7c1f2a9e4b";
		UserInfo.user = new User();
		column(1, ColumnItemsFragment.class);
		author(0, VideosUserFragment.class);

		menu(R.id.tv_followers_create).performClick();
		// The follow is stored locally as soon as the menu item is clicked, before the dialog is
		// answered.
		assertNotNull(DBFavoriteUtil.getFolloerForId("dota_haitao"));
		AlertDialog sync = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button of the dialog that follows also sends the follow to Youku, which the
		// expected toast confirms.
		sync.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("关注到优酷成功")));

		menu(R.id.tv_followers_destroy).performClick();
		assertNull(DBFavoriteUtil.getFolloerForId("dota_haitao"));
	}

	@Test
	public void menuOpensTheOtherScreensAndBackAsksToExit() throws Exception {
		Class<?>[] screens = { DownloadActivity.class, PersonHomeActivity.class, SystemSettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Menu items 0, 1 and 2 open the three screens in the array's order;
			// getNextStartedActivity consumes each intent, so each check sees only the screen just
			// started.
			shadowOf(main).clickMenuItem(i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Back does not finish the screen; it shows a confirmation dialog whose title is checked.
		main.onBackPressed();
		assertEquals("确定退出吗？", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void apiErrorIsShown() throws Exception {
		// A request for an id the server does not know, sent straight through goToSearch, comes
		// back as an API error that is shown as a toast.
		VideosByUser unknown = new VideosByUser();
		unknown.setUser_id("nobody");
		main.goToSearch(unknown, "nobody");
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("用户不存在")));
	}
}
