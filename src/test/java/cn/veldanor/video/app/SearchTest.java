/*
 * Robolectric tests of MainActivity's search panel: typing, suggestions, history, and the results
 * screen's ordering and paging, all against a local YoukuServer. start() gives each test a fresh
 * server and main screen and looks up the panel once; field(), remind() and search() all work
 * through that view. stop() puts back the client id captured when the test instance was made,
 * because tests change it to "unknown" to make the server reject requests. Orders are changed
 * through the results fragment's popup menu, reached by reflection, and each change is awaited
 * because results load asynchronously.
 */
package cn.veldanor.video.app;

import static cn.veldanor.video.StartTest.startMain;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.fragment.VideosSearchFragment;
import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Search;
import cn.veldanor.video.search.bean.Video;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	YoukuServer server;
	MainActivity main;
	View panel;
	/**
	 * JUnit makes a new instance for each test, so this captures the id before the test changes
	 * it.
	 */
	String clientId = UserInfo.CLIENT_ID;

	@Before
	public void start() throws Exception {
		server = YoukuServer.start();
		System.setProperty("youku.api", server.url());
		main = startMain();
		panel = main.findViewById(R.id.sll_search);
	}

	@After
	public void stop() {
		server.stop();
		UserInfo.CLIENT_ID = clientId;
	}

	EditText field() {
		return (EditText) panel.findViewById(R.id.et_search_edit);
	}

	ListAdapter remind() {
		// The suggestion list's adapter is wrapped in a HeaderViewListAdapter; unwrapping it
		// counts only the suggestion rows, without the footer that the ListView itself counts.
		return ((HeaderViewListAdapter) ((ListView) panel.findViewById(R.id.lv_searches_remind)).getAdapter())
				.getWrappedAdapter();
	}

	/** Types a key in the search panel and searches; waits for the results screen. */
	List<Video> search(String key) throws Exception {
		final Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// Opens the panel; the key is then typed and submitted with the confirm icon.
		main.toggleSearchView();
		field().setText(key);
		panel.findViewById(R.id.iv_search_confim).performClick();
		// Results replace the content fragment asynchronously, so the wait is for a fragment
		// different from the one shown before.
		until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) != before);
		return videos();
	}

	List<Video> videos() {
		// The results fragment keeps its list in a field named videos.
		return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.fl_content), "videos");
	}

	void order(int item) {
		Fragment results = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		results.getView().findViewById(R.id.iv_view_menu).performClick();
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(results, "popMenu"), "mPopup");
		popup.getContentView().findViewById(item).performClick();
	}

	@Test
	public void searchOrdersAndNextPage() throws Exception {
		List<Video> videos = search("海涛");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof VideosSearchFragment);
		assertEquals(20, videos.size());

		order(R.id.tv_view_as_playcount);
		until(() -> videos().get(0).getView_count() > 80000);
		order(R.id.tv_view_as_publish);
		// Both conditions are needed: date order alone could also hold on the stale play-count
		// list, and the low top count shows that list was replaced.
		until(() -> videos().get(0).getPublished().compareTo(videos().get(1).getPublished()) > 0
				&& videos().get(0).getView_count() < 80000);
		order(R.id.tv_order_as_com);
		// This order puts the named first episode at the top.
		until(() -> videos().get(0).getTitle().equals("海涛 影魔第一视角 第1期"));

		((ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.lv_videos)).setSelection(19);
		// Selecting row 19 of 20 loads the next page, taking the list to 25.
		until(() -> videos().size() == 25);
	}

	@Test
	public void failedOrderLeavesTheNextPageInTheShownOrder() throws Exception {
		search("海涛");
		// With the server down, the reorder request fails and the results screen shows the
		// expected failure toast.
		server.stop();
		order(R.id.tv_view_as_playcount);
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("加载失败，试试重新加载")));
		// Restarting on the same port keeps the "youku.api" address set in start() valid.
		server = YoukuServer.start(server.port());
		((ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.lv_videos)).setSelection(19);
		until(() -> videos().size() == 25);
		// 25 distinct ids show that the appended page repeats no row of the page still shown.
		assertEquals(25, videos().stream().map(Video::getId).distinct().count());
	}

	@Test
	public void rebuiltResultsKeepTheirOrder() throws Exception {
		search("海涛");
		order(R.id.tv_view_as_playcount);
		until(() -> videos().get(0).getView_count() > 80000);
		// The rebuild keeps the play-count list on screen; the menu of the rebuilt fragment must
		// still change the order.
		main = MainScreenTest.rebuildKeepingTheList(main);
		order(R.id.tv_order_as_com);
		until(() -> videos().get(0).getTitle().equals("海涛 影魔第一视角 第1期"));
	}

	@Test
	public void suggestionsWhileTyping() throws Exception {
		main.toggleSearchView();
		field().setText("敌法");
		// Typing alone, without submitting, fills the suggestions; the wait needs more than one
		// row before checking them.
		until(() -> remind().getCount() > 1);
		for (int i = 0; i < remind().getCount(); i++) {
			View row = remind().getView(i, null, null);
			// Each suggestion must begin with the expected completed key.
			assertTrue(((TextView) row.findViewById(R.id.tv_key)).getText().toString().startsWith("敌法师"));
		}
	}

	@Test
	public void historySavedListedAndDeleted() throws Exception {
		// A search stores its key in history, and an empty field then lists that history as the
		// only row.
		search("小苍");
		main.toggleSearchView();
		field().setText("");
		until(() -> remind().getCount() == 1);
		View row = remind().getView(0, null, null);
		assertEquals("小苍", ((TextView) row.findViewById(R.id.tv_key)).getText().toString());
		// Deleting the row removes it from both the list and the database.
		row.findViewById(R.id.iv_delete).performClick();
		assertEquals(0, remind().getCount());
		assertEquals(0, DBCommonHelp.getSearches().size());
	}

	@Test
	public void storedHistoryListedWhenPanelOpens() throws Exception {
		Search saved = new Search();
		saved.setKey("小苍");
		// The history row is written straight to the database before the panel opens, so the panel
		// must read it on opening.
		DBCommonHelp.createOrUpdate(saved);
		main.toggleSearchView();
		// the list knows the stored row (plus its footer)
		assertEquals(2, ((ListView) panel.findViewById(R.id.lv_searches_remind)).getCount());
	}

	@Test
	public void emptyKeyNoResultAndApiError() throws Exception {
		main.toggleSearchView();
		// An empty key is refused on the spot with an error on the field, so no wait is needed.
		panel.findViewById(R.id.iv_search_confim).performClick();
		assertEquals("关键字不能为空", field().getError().toString());

		// A key with no matches still opens the results screen, with an empty list.
		assertEquals(0, search("蓝猫").size());

		// With an unknown client id the server rejects the search, and its message is shown as a
		// toast; stop() restores the id.
		UserInfo.CLIENT_ID = "unknown";
		main.toggleSearchView();
		field().setText("海涛");
		panel.findViewById(R.id.iv_search_confim).performClick();
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("应用编号无效")));
	}
}
