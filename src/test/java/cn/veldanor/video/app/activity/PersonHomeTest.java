/*
 * Robolectric tests of the lists behind PersonHomeActivity: watch history, local and Youku
 * favourites, Youku followings, and leaving the screen while requests are pending. Tests write
 * rows through DBFavoriteUtil before open() builds the activity, so the screen finds them when it
 * shows its lists. login() sets the token and fetches the user from the local server through
 * SearchUtil before the screen opens. longPress and answer act as a finger and a dialog tap, then
 * idle the main looper so the app's reactions run before the assertions. stop() resets the static
 * login state so it does not reach the next test.
 */
package cn.veldanor.video.app.activity;

import static cn.veldanor.video.StartTest.fresh;
import static cn.veldanor.video.StartTest.until;
import static cn.veldanor.video.StartTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.fragment.FollowersUKFragment;
import cn.veldanor.video.app.fragment.HistoryListFragment;
import cn.veldanor.video.app.fragment.VideosFavoriteFragment;
import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.users.UsersMyInfo;
import cn.veldanor.video.search.users.UsersMyInfoResult;
import cn.veldanor.video.search.util.SearchUtil;
import cn.veldanor.video.widget.PullDownLoadListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class PersonHomeTest {
	YoukuServer server;
	PersonHomeActivity home;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
		fresh();
		wifi();
	}

	@After
	public void stop() {
		server.stop();
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
	}

	/** Logged in, with the user the app fetches for the token. */
	void login() {
		UserInfo.ACCESS_TOKEN = "7c1f2a9e4b";
		// The request is made directly and its result cast, so the user is known before the screen
		// opens.
		UserInfo.user = ((UsersMyInfoResult) SearchUtil.requestPostConnection(new UsersMyInfo(), new UsersMyInfoResult())).getUser();
	}

	/**
	 * Kept so tests can recreate the activity or drive its lifecycle.
	 */
	ActivityController<PersonHomeActivity> controller;

	void open() {
		controller = Robolectric.buildActivity(PersonHomeActivity.class).setup();
		home = controller.get();
	}

	Fragment content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	void favourite(String id) {
		Video video = new Video();
		video.setId(id);
		Favorite favorite = new Favorite();
		favorite.setId(id);
		favorite.setVideo(video);
		favorite.setFavorite_create_time(System.currentTimeMillis());
		DBFavoriteUtil.createOrUpdate(favorite);
	}

	/** Presses a row long and lets it go, as a finger does. */
	static void longPress(AdapterView<?> list, int row) {
		View child = list.getChildAt(row);
		long t = SystemClock.uptimeMillis();
		// The touch lands 5 pixels inside the row, so it hits that row and not a neighbour or
		// divider.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, child.getTop() + 5, 0));
		// Two seconds is longer than the platform's long-press timeout, so the long press fires
		// before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The lift is stamped 2000 ms after the press, matching the time idled.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, child.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest dialog with one of its buttons. */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historyListedOpenedAndDeleted() throws Exception {
		History history = new History();
		history.setVideo_id("XNT1001");
		history.setVideo_name("海涛 影魔第一视角 第1期");
		history.setUser_id("dota_haitao");
		history.setLast_position(42000);
		history.setLast_look_time(System.currentTimeMillis());
		DBFavoriteUtil.createOrUpdate(history);
		open();
		assertTrue(content() instanceof HistoryListFragment);
		AdapterView<?> list = (AdapterView<?>) content().getView().findViewById(R.id.lv_videos);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list, 0, 0);
		// An item click starts playback with the stored position, 42000, as the "position" extra.
		assertEquals(42000, shadowOf(home).getNextStartedActivity().getIntExtra("position", 0));

		// a long press asks to delete and opens nothing
		longPress(list, 0);
		// The item click's intent was already consumed above, so null here shows the long press
		// started nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DBFavoriteUtil.getAllHistorys().size());
	}

	VideosFavoriteFragment favourites() throws Exception {
		home.findViewById(R.id.tv_favorite_native).performClick();
		until(() -> content() instanceof VideosFavoriteFragment);
		return (VideosFavoriteFragment) content();
	}

	List<Video> shown() {
		// The favourites fragments keep their list in mVideos.
		return ReflectionHelpers.getField(content(), "mVideos");
	}

	@Test
	public void localFavouritesListedAndRemoved() throws Exception {
		favourite("XNT1001");
		favourite("XNT1030");
		open();
		VideosFavoriteFragment fragment = favourites();
		assertEquals(2, shown().size());
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_videos);
		longPress(list, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shown().size());
		// Removal reaches the database as well as the shown list.
		assertEquals(1, DBFavoriteUtil.getAllFavorites().size());
	}

	void menu(int item) {
		content().getView().findViewById(R.id.iv_view_menu).performClick();
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(content(), "popMenu"), "mPopup");
		popup.getContentView().findViewById(item).performClick();
	}

	@Test
	public void youkuFavouritesAddedPagedAndRemoved() throws Exception {
		login();
		favourite("XNT1030");
		open();
		VideosFavoriteFragment fragment = favourites();
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_videos);
		// send the local favourite to Youku
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Dialog's private mShowing turns false when the fragment's dialog closes, which the test
		// takes as the upload being done.
		until(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "dialog"), "mShowing").equals(false));

		menu(R.id.tv_favorite_uk);
		// The Youku favourites' first page holds 20 videos and must start with the favourite just
		// sent.
		until(() -> shown().size() == 20 && shown().get(0).getId().equals("XNT1030"));
		list.setSelection(19);
		// Selecting row 19 loads the last page, 20 + 3 = 23, and the next line checks that no id
		// repeats.
		until(() -> shown().size() == 23);
		assertEquals(23, shown().stream().map(Video::getId).distinct().count());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Removing from Youku leaves 22 rows without the removed id.
		until(() -> shown().size() == 22);
		assertFalse(shown().stream().anyMatch(v -> v.getId().equals("XNT1030")));
		// rebuilt by the system, it lists the local favourite again
		controller.recreate();
		// The rebuilt fragment is found among all fragments, not by container id, and holds just
		// the one local favourite again.
		Fragment rebuilt = controller.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof VideosFavoriteFragment).findFirst().get();
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(rebuilt, "mVideos")).size());
	}

	@Test
	public void followingsListedPagedAndOpened() throws Exception {
		login();
		open();
		home.findViewById(R.id.tv_followers_uk).performClick();
		until(() -> content() instanceof FollowersUKFragment);
		// The list reference is kept; the later wait on its size passes only because the fragment
		// appends the next page to this same list.
		List<User> users = ReflectionHelpers.getField(content(), "mUsers");
		assertEquals(20, users.size());
		PullDownLoadListView list = (PullDownLoadListView) content().getView().findViewById(R.id.lv_users);
		// a long press offers to follow locally and opens nothing
		longPress(list, 0);
		// The negative button stores the follow locally, checked by the user's id.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(DBFavoriteUtil.getFolloerForId(users.get(0).getId()));
		assertTrue(list.getmOnMoreLoadListener().hasMore());
		list.getmOnMoreLoadListener().onMore();
		// The next page takes the list from 20 to 24, after which hasMore reports no more pages.
		until(() -> users.size() == 24);
		assertFalse(list.getmOnMoreLoadListener().hasMore());

		list.performItemClick(list, 0, 0);
		// Peeking leaves the intent in place until the wanted screen appears;
		// getNextStartedActivity then takes it for the extra check.
		until(() -> {
			android.content.Intent next = shadowOf(home).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ActivityFragment.class.getName());
		});
		// The opened screen receives the tapped user as a Parcelable extra.
		assertEquals("粉丝01", ((User) shadowOf(home).getNextStartedActivity().getParcelableExtra("user")).getName());
	}

	@Test
	public void leftWhileLoading() throws Exception {
		login();
		favourite("XNT1030");
		// The paused executor holds every AsyncTask's work until runAll, so the screen can be
		// paused, saved and stopped with requests still pending.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		open();
		home.findViewById(R.id.tv_favorite_native).performClick();
		controller.pause().saveInstanceState(new Bundle()).stop();
		// the avatar loop stops with the screen
		assertFalse(home.mHandle.hasMessages(0));
		// Running the held requests after the screen has stopped must still end with the
		// favourites fragment shown.
		requests.runAll();
		until(() -> content() instanceof VideosFavoriteFragment);
	}

	@Test
	public void youkuFavouritesPageInTheListAndSelectInTheGrid() throws Exception {
		login();
		open();
		home.findViewById(R.id.tv_favorite_uk).performClick();
		until(() -> content() instanceof VideosFragment);
		ListView list = (ListView) content().getView().findViewById(R.id.lv_videos);
		list.setSelection(19);
		// Paging takes the list from 20 to 22 rows, and the ListView's count must match that
		// number.
		until(() -> shown().size() == 22);
		assertEquals(22, list.getCount());
		menu(R.id.tv_view_as_grid);
		GridView grid = (GridView) content().getView().findViewById(R.id.gv_list);
		// The selection listener is called directly on the first grid cell after switching to grid
		// view.
		grid.getOnItemSelectedListener().onItemSelected(grid, grid.getChildAt(0), 0, 0);
	}

	@Test
	public void loggedOutIsOfferedTheLogin() throws Exception {
		favourite("XNT1030");
		open();
		favourites();
		menu(R.id.tv_favorite_uk);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// When logged out, the Youku favourites menu item asks to log in with this title.
		assertEquals("您还未登录优酷账号，现在去登录吗？", shadowOf(dialog).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer opens Oauth2Activity.
		assertEquals(Oauth2Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
