/*
 * Drives the four tabs of the video detail screen (comments, detail, related, playlists) against a
 * local YoukuServer, which is started for each test before the detail for video XNT1001 by
 * dota_haitao is opened. Tests read the fragment's private lists by reflection and poll with
 * until, because every tab fills from an asynchronous request. Teardown stops the server and
 * resets the static UserInfo login fields, since some tests set them and static fields outlive a
 * single test.
 */
package cn.veldanor.video.app.activity;

import static cn.veldanor.video.StartTest.openDetail;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.fragment.VideoDetailFragment;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Comment;
import cn.veldanor.video.search.bean.PlayList;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.PullDownLoadListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import youku.stub.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTabsTest {
	YoukuServer server;
	VideoDetailActivity detail;

	@Before
	public void open() throws Exception {
		server = YoukuServer.start();
		// The app takes its API base from this property, so it has to be set before openDetail
		// starts the screen's first requests.
		System.setProperty("youku.api", server.url());
		detail = openDetail("XNT1001", "dota_haitao");
	}

	@After
	public void stop() {
		server.stop();
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.user = null;
	}

	VideoDetailFragment fragment() {
		// Read anew on every call rather than cached: after a related video is chosen the test
		// waits for this field to be non-null again, so the fragment may not stay the same object.
		return ReflectionHelpers.getField(detail, "mVideoDetailFragment");
	}

	<T> List<T> shown(String field) {
		// The element type is unchecked, so callers cast each element to the bean they expect.
		return ReflectionHelpers.getField(fragment(), field);
	}

	/**
	 * RadioGroup.check fires the group's change listener just as a tap would, which is what makes
	 * the fragment switch tabs.
	 */
	void tab(int id) {
		((RadioGroup) fragment().getView().findViewById(R.id.rg_tabs)).check(id);
	}

	@Test
	public void eachTabFillsFromTheStandIn() throws Exception {
		// The first page holds 20 comments, and onMore asks for the next page, which brings 5
		// more, so the list reaches 25.
		until(() -> shown("comments").size() == 20);
		PullDownLoadListView comments = (PullDownLoadListView) fragment().getView().findViewById(R.id.lv_tab_comments);
		comments.getmOnMoreLoadListener().onMore();
		until(() -> shown("comments").size() == 25);

		tab(R.id.rb_detail);
		until(() -> ((TextView) fragment().getView().findViewById(R.id.tv_discription)).getText().toString().equals("海涛解说的影魔第一视角"));

		tab(R.id.rb_relative);
		until(() -> shown("relatives").size() == 20);
		// Every related video must share the Dota category or come from an author with the shown
		// author's name.
		for (Object related : shown("relatives"))
			assertTrue(((Video) related).getCategory().equals("Dota") || ((Video) related).getUser().getName().equals("海涛"));

		tab(R.id.rb_hd);
		// The playlists tab lists this author's playlists, and the server returns 2 of them.
		until(() -> shown("playlists").size() == 2);
	}

	@Test
	public void offlineTabsOfferTheirRefresh() throws Exception {
		until(() -> shown("comments").size() == 20);
		// With the server down, the next request of any tab fails.
		server.stop();
		View net = fragment().getView().findViewById(R.id.ll_tab_net);
		ListView comments = (ListView) fragment().getView().findViewById(R.id.lv_tab_comments);
		// Adapter position 0 is the list's header, and its update icon reloads the comments, which
		// now fails.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_update).performClick();
		until(() -> net.getVisibility() == View.VISIBLE);
		// Every other tab opened while offline must show the same network panel, not stay blank.
		for (int id : new int[] { R.id.rb_detail, R.id.rb_hd, R.id.rb_relative }) {
			tab(id);
			until(() -> net.getVisibility() == View.VISIBLE);
		}
		// Once the error panel shows, the loading panel must be hidden.
		assertEquals(View.GONE, fragment().getView().findViewById(R.id.ll_tab_loading).getVisibility());
		// The same port is reused so that the address already stored in youku.api still works.
		server = YoukuServer.start(server.port());
		net.findViewById(R.id.bt_refresh).performClick();
		// The refresh reloads the tab currently shown; the loop ended on the related tab, so the
		// relatives list is the one that fills.
		until(() -> shown("relatives").size() == 20 && net.getVisibility() == View.GONE);
	}

	@Test
	public void refreshedCommentsPageFromTheStart() throws Exception {
		until(() -> shown("comments").size() == 20);
		PullDownLoadListView comments = (PullDownLoadListView) fragment().getView().findViewById(R.id.lv_tab_comments);
		comments.getmOnMoreLoadListener().onMore();
		until(() -> shown("comments").size() == 25);
		// the refresh button in the list's header
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_update).performClick();
		// A refresh restarts paging: the list drops back to 20, and the next onMore gives 25
		// rather than 30, showing that the page counter was reset.
		until(() -> shown("comments").size() == 20);
		comments.getmOnMoreLoadListener().onMore();
		until(() -> shown("comments").size() == 25);
	}

	@Test
	public void postedCommentAppears() throws Exception {
		UserInfo.ACCESS_TOKEN = "7c1f2a9e4b";
		UserInfo.user = new User();
		until(() -> shown("comments").size() == 20);
		ListView comments = (ListView) fragment().getView().findViewById(R.id.lv_tab_comments);
		// With a login present, a click on a comment row opens the editor prefilled with a reply
		// prefix.
		comments.performItemClick(comments, 1, 1);
		EditText edit = (EditText) detail.findViewById(R.id.et_comment_edit);
		assertTrue(edit.getText().toString().startsWith("//@"));
		edit.setText("解说太精彩了");
		detail.findViewById(R.id.iv_comment_confim).performClick();
		// After posting, the list is reloaded to a first page of 20 with the new comment on top.
		until(() -> shown("comments").size() == 20 && ((Comment) shown("comments").get(0)).getContent().equals("解说太精彩了"));
	}

	@Test
	public void postingLoggedOutOffersLogin() throws Exception {
		until(() -> shown("comments").size() == 20);
		ListView comments = (ListView) fragment().getView().findViewById(R.id.lv_tab_comments);
		// Without a login, a click on the list asks to log in instead of opening the editor.
		comments.performItemClick(comments, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("评论需要登录，现在去登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity start is queued on the main looper, so it has to be run before the next
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Oauth2Activity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void relatedVideoReplacesTheShownOneWithItsAuthor() throws Exception {
		tab(R.id.rb_relative);
		until(() -> shown("relatives").size() == 20);
		int position = 0;
		// This scans for the first related video by dota_xiaoyu; if there is none, get runs past
		// the end and throws.
		while (!((Video) shown("relatives").get(position)).getUser().getId().equals("dota_xiaoyu"))
			position++;
		final Video next = (Video) shown("relatives").get(position);
		ListView list = (ListView) fragment().getView().findViewById(R.id.lv_tab_relatives);
		// The click position is one past the data index because the list's rows are offset by one.
		list.performItemClick(list, position + 1, position + 1);
		// The screen rebuilds for the chosen video, so the wait covers the fragment and its view
		// being present again as well as mVideo changing.
		until(() -> fragment() != null && fragment().getView() != null
				&& ((Video) ReflectionHelpers.getField(detail, "mVideo")).getId().equals(next.getId()));
		// the playlists tab lists the new author's
		tab(R.id.rb_hd);
		until(() -> shown("playlists").size() == 1);
		// The single playlist must belong to the new author, not to dota_haitao.
		assertEquals("dota_xiaoyu", ((PlayList) shown("playlists").get(0)).getUser().getId());
	}

	@Test
	public void playlistOpens() throws Exception {
		tab(R.id.rb_hd);
		until(() -> shown("playlists").size() == 2);
		AdapterView<?> list = (AdapterView<?>) fragment().getView().findViewById(R.id.lv_tab_playlist);
		// A playlist click opens ActivityFragment, carrying the playlist's videos as a parcelled
		// search result.
		list.performItemClick(list, 1, 1);
		until(() -> {
			Intent started = shadowOf(detail).peekNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(ActivityFragment.class.getName());
		});
		Intent started = shadowOf(detail).getNextStartedActivity();
		// The playlist at this row holds 5 videos in the server's data.
		assertEquals(5, ((cn.veldanor.video.search.BaseSearchesResult) started.getParcelableExtra("result")).getVideos().size());
	}
}
