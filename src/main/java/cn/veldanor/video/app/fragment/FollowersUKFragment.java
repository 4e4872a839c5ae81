/*
 * Shows a list of followed users that can be loaded a page at a time, and opens a user's video
 * list when a row is tapped. The list, the current request and the more-pages flag are kept in
 * mBundle, which is reloaded on every resume and written back after each page loads. A
 * self-reposting handler message redraws the list while avatars are still loading. Scroll events
 * decide how soon that redraw runs. A long press saves the user locally. A tap runs a video search
 * behind a progress dialog and starts ActivityFragment with the result.
 */
package cn.veldanor.video.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.ActivityFragment;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.users.UsersFriendshipFollowings;
import cn.veldanor.video.search.users.UsersFriendshipFollowingsResult;
import cn.veldanor.video.search.videos.VideosByUser;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.PullDownLoadListView;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 观众界面推荐列表，用于加载U库关注的数据
 * 
 */
public class FollowersUKFragment extends Fragment {

	public static final String TAG = FollowersUKFragment.class.getSimpleName();

	private PullDownLoadListView lv_users;
	TextView tv_title;
	private User searchUser;
	private BaseSearchesAsyncTask searchesTask;
	int page = 1;
	private Bundle mBundle;

	private UsersFriendshipFollowings mFriendshipFollowings;

	private BasePostAsyncTask friendshipTask;

	/**
	 * Message id for the redraw loop: handleMessage, onResume, onPause, onDestroy and the scroll
	 * listener all post or remove this same value.
	 */
	private final int INVALIDATE = 100;
	String nextPage = "";
	private String title = "Dota视频";
	private AlertDialog dialog;
	/**
	 * Set by getView whenever a row still shows the default cover image, so the loop redraws until
	 * every visible avatar has loaded.
	 */
	boolean needUpdate = true;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// The redraw runs only when some row drew a placeholder since the last pass, so
				// idle loops cost nothing.
				if (needUpdate) {
					needUpdate = false;
					mUsersAdapter.notifyDataSetChanged();
				}
				// Reposts itself every 300 ms; the loop stops only when onPause, onDestroy or the
				// scroll listener removes INVALIDATE.
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 300);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.box_user_followers, null);
		// 顶栏部分
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		lv_users = (PullDownLoadListView) view.findViewById(R.id.lv_users);
		lv_users.setOnItemClickListener(mOnItemClickListener);
		lv_users.setOnItemLongClickListener(mOnItemLongClickListener);
		lv_users.setOutOnScrollListener(mOnScrollListener);
		lv_users.setAdapter(mUsersAdapter);
		lv_users.setOnMoreLoadListener(mOnMoreLoadListener);
		// Returning true consumes every touch on the title bar, so touches do not reach the list
		// or views beneath it.
		tv_title.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Saved state wins over the launch arguments, because it holds any pages loaded after
		// launch.
		mBundle = this.getArguments();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d((newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
				+ " ");
		Logger.d(newConfig.keyboardHidden + " ---------- ");
		Logger.d(newConfig.hardKeyboardHidden
				+ " ---------- ");
		Logger.d(newConfig.keyboard
				+ " ---------- ");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initDate swaps mUsers for the bundle's list, so the adapter is notified right after and
		// the loop is restarted for the new rows.
		initDate();
		mUsersAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the redraw loop while the fragment is not visible; onResume starts it again.
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
	}

	/**
	 * Reads the same three keys that onSaveInstanceState and the load-more callback write, so a
	 * resume shows the latest loaded pages rather than the launch data.
	 */
	private void initDate() {
		mUsers = mBundle.getParcelableArrayList("users");
		mFriendshipFollowings = mBundle.getParcelable("message");
		hasMore = mBundle.getBoolean("more");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in initDate: "users", "message" and "more".
		outState.putParcelableArrayList("users", mUsers);
		outState.putParcelable("message", mFriendshipFollowings);
		outState.putBoolean("more", hasMore);
	}

	/**
	 * 用户列表的适配器
	 */
	ArrayList<User> mUsers = new ArrayList<User>();
	/**
	 * Rows come straight from mUsers; getCount follows its size, so any change to the list needs
	 * notifyDataSetChanged before the next layout.
	 */
	BaseAdapter mUsersAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserHolder vh = null;
			// A recycled row keeps its UserHolder in the view tag, so lookups by id happen only
			// once per inflated row.
			if (convertView == null) {
				vh = new UserHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_user_item, null);
				vh.tv = (TextView) convertView.findViewById(R.id.tv_author);
				vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.tv_video_count = (TextView) convertView.findViewById(R.id.tv_video_count);
				vh.tv_playlist_count = (TextView) convertView.findViewById(R.id.tv_playlist_count);
				vh.tv_followers_count = (TextView) convertView.findViewById(R.id.tv_followers_count);
				vh.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
				convertView.setTag(vh);
			} else {
				vh = (UserHolder) convertView.getTag();
			}
			User user = mUsers.get(position);
			if (user.getName().equals("sample_user2009")) {
				user.setName(user.getName());
			}
			// When the avatar is not yet loaded the shared default cover bitmap comes back, which
			// is what the identity check below relies on.
			Bitmap bm = BitmapLoaderUtil.getBitmap("头像",user.getAvatar_large());
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				needUpdate = true;
			}
			vh.iv_icon.setImageBitmap(bm);
			String sex = user.getGender();
			// Gender "m" shows the boy icon and "f" the girl icon; any other value shows the
			// unknown icon.
			vh.iv_sex.setImageResource(sex.equals("m") ? R.drawable.boy : sex.equals("f") ? R.drawable.girl : R.drawable.unknow);
			vh.tv_author.setText(user.getName());
			// Counts are turned into strings first, because TextView.setText(int) would treat the
			// number as a string resource id.
			vh.tv_followers_count.setText(user.getFollowers_count()+"");
			vh.tv_playlist_count.setText(user.getPlaylists_count()+"");
			vh.tv_video_count.setText(user.getVideos_count()+"");
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}
	};

	/**
	 * Caches a row's child views so getView does not search the layout again on reuse.
	 */
	private class UserHolder {
		TextView tv;
		ImageView iv_icon;
		ImageView iv_sex;
		TextView tv_author;
		TextView tv_playlist_count;
		TextView tv_followers_count;
		TextView tv_video_count;
		int position;
	}

	/**
	 * 用户列表项点击，跳转到该用户的视频列表
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			searchUser = mUsers.get(position);
			VideosByUser message = new VideosByUser();
			message.setUser_id(searchUser.getId());
			message.setUser_name(searchUser.getName());
			// The user's name becomes the task tag, which the search callback later passes on as
			// the title of the opened screen.
			goToSearch(message, searchUser.getName());
		}
	};

	/**
	 * 关注到本地
	 */
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final User user = mUsers.get(position);
			builder.setTitle("关注到本地");
			builder.setMessage("要将\"" + user.getName() + "\"关注到本地吗？");
			// The save action is bound to the negative button and the positive button only closes
			// the dialog.
			builder.setNegativeButton("关注到本地",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Shows a success or failure message depending on createOrUpdate's
							// boolean result; only a success is reported to analytics.
							if (DBFavoriteUtil.createOrUpdate(user)) {
								ToastShow.showMessage("关注到本地成功!");
								MobclickAgent.onEvent(getActivity(), "native_follower_create");
							} else {
								ToastShow.showMessage("关注到本地失败!");
							}
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			return true;
		}
	};

	/**
	 * 搜索视频的返回结果的回调
	 */
	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}

		@Override
		public void onResult(String tag,RequestGetMessage message,JSONCreator result) {
			// dialog was set by goToSearch before the task started, so it is dismissed on every
			// result, including failures.
			dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");
				return;
			}
			// Both an ErrorException result and a null one end with a message and no navigation; a
			// null result is read as a network failure.
			if (result instanceof ErrorException) {
				ToastShow.showMessage("获取视频数据失败");
			} else if (result != null && !(result instanceof ErrorException)) {
				BaseSearchesResult r = (BaseSearchesResult) result;
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				// The bundle carries the request, the parsed result, the title, the "videos_user"
				// type and the tapped user for ActivityFragment to read.
				bundle.putString("title", tag);
				bundle.putString("type", "videos_user");
				bundle.putParcelable("user", searchUser);
				Intent intent = new Intent(getActivity(),ActivityFragment.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);// 跳转到视频列表
			}
		}
	};

	/**
	 * 滑动，如果是停止状态，立即通知更新；滑动中则延迟1s再更新
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滑动停止，立即更新图片
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {// 滑动中，延迟1s更新
				// Each new scroll state drops the pending redraw and reposts it after one second;
				// when scrolling stops, the redraw runs at once.
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 加载更多显示
	 */
	PullDownLoadListView.OnMoreLoadListener mOnMoreLoadListener = new PullDownLoadListView.OnMoreLoadListener() {
		@Override
		public void onMore() {
			// A new task is built for each load-more request, since one AsyncTask instance cannot
			// be executed twice.
			friendshipTask = new BasePostAsyncTask(mUKFollowsCallBack);
			if (UserInfo.user != null) {
				UsersFriendshipFollowings friendshipFollowings = new UsersFriendshipFollowings();
				friendshipFollowings.setUser_id(UserInfo.user.getId());
				friendshipFollowings.setUser_name(UserInfo.user.getName());
				// Asks for the stored page plus one, while the stored page only moves forward in
				// the callback after success. From page 1 this requests page 2, and a failed load
				// asks for page 2 again.
				friendshipFollowings.setPage(mFriendshipFollowings.getPage() + 1);
				friendshipTask.execute(new RequestPostMessage[]{friendshipFollowings});
			} else {
				ToastShow.showMessage("登录后才能加载更多...");
				// Ends the list's loading state, because no callback will arrive to do it.
				lv_users.moreLoadFinish();
			}
		}

		@Override
		public boolean hasMore() {
			return hasMore;
		}
	};

	/**
	 * 加载更多U库关注用户的回调
	 */
	BasePostAsyncTask.CallBack mUKFollowsCallBack = new BasePostAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new UsersFriendshipFollowingsResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			if (result != null && !(result instanceof ErrorException)) {
				UsersFriendshipFollowingsResult r = (UsersFriendshipFollowingsResult) result;
				mUsers.addAll(r.getUsers());
				mUsersAdapter.notifyDataSetChanged();
				mFriendshipFollowings.setPage(mFriendshipFollowings.getPage() + 1);
				// More pages remain while the server total exceeds the rows held; with a total of
				// 45, 40 rows leave hasMore true and 45 rows make it false.
				if (r.getTotal() > mUsers.size()) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				// Written back into mBundle because the next onResume reloads everything from it;
				// without this the new page would be lost on resume.
				mBundle.putBoolean("more", hasMore);
				mBundle.putParcelable("message", mFriendshipFollowings);
				mBundle.putParcelableArrayList("users", mUsers);
			}
			// Runs whatever the result, so a failed load also releases the list's loading state.
			lv_users.moreLoadFinish();
		}
	};

	public void goToSearch(BaseSearches baseSearches, String title) {
		dialog = RollProgressDialog.showNetDialog(getActivity());
		// Cancelling the progress dialog cancels the running search. The listener runs later on
		// the UI thread, after searchesTask has been assigned below.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				searchesTask.cancel(true);
			}
		});
		searchesTask = new BaseSearchesAsyncTask(mSearchesCallBack,title);
		searchesTask.execute(new RequestGetMessage[]{baseSearches});
	}

	/**
	 * Starts true so the list allows a first load-more before any server total is known.
	 */
	private boolean hasMore = true;

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
}
