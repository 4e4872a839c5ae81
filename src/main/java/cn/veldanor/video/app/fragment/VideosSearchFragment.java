/*
 * Shows the results of a keyword video search as either a list or a grid, with both built over one
 * shared videos list. It loads the next page when the user scrolls to a fully visible last row,
 * and reloads from page one when a new sort order is picked in the popup menu. onCreateView takes
 * its state from the arguments or the saved instance state, and it must run initData before
 * initView because the views use the adapters that initData builds. Every network request goes
 * through a BaseSearchesAsyncTask whose callback merges the results, rolls back the page on
 * failure and clears the task field. While resumed, a handler message repeats each second to
 * refresh the adapter on screen.
 */
package cn.veldanor.video.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.adapter.VideoViewAsGridAdapter;
import cn.veldanor.video.app.adapter.VideoViewAsListAdapter;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.widget.BoxLinearLayout;
import cn.veldanor.video.widget.MenuSearchPop;
import cn.veldanor.video.widget.ToastShow;

import java.util.ArrayList;

public class VideosSearchFragment extends Fragment {

	/**
	 * The one request in flight. While it is non-null the scroll listener starts no further page
	 * load, and the callback sets it back to null in both the success and failure paths.
	 */
	BaseSearchesAsyncTask mSearchesAsyncTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBundle = getArguments();
		// Saved instance state wins over the arguments, since it holds every page loaded so far
		// under the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;

		}
		// Must run before initView, which attaches the adapters created here and reads keyword and
		// order_type.
		initData();
		View v = inflater.inflate(R.layout.box_fragment_searches, null);
		initView(v);
		initMore(v);
		return v;
	}
	
	VideoViewAsListAdapter mVideoListAdapter;
	VideoViewAsGridAdapter mVideoGridViewListAdapter;

	@Override
	public void onResume() {
		mVideoListAdapter.notifyDataSetChanged();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		// Starts the once-a-second refresh loop, which onPause stops by removing the pending
		// message.
		mHandler.sendEmptyMessage(INVALIDATE);
		super.onResume();
	}

	@Override
	public void onPause() {
		mHandler.removeMessages(INVALIDATE);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
		if (MenuSearchPop.pop == popMenu) MenuSearchPop.pop = null; // 不再留住已销毁的界面
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones initData reads back.
		outState.putParcelableArrayList("videos", videos);
		outState.putParcelable("message", message);
		outState.putString("keyword", keyword);
		outState.putParcelable("result", result);
		outState.putInt("page", page);
		outState.putInt("order_type", order_type);
	}
	
	boolean needUpdate = true;
	/**
	 * Each INVALIDATE message reposts itself after 1000 ms, so the adapter on screen is polled
	 * once a second until onPause or onDestroy removes the pending message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// list_type 0 means the ListView is showing and 1 means the GridView, as set in
				// mOnClickListener.
				switch (list_type) {
				case 0:
					needUpdate = mVideoListAdapter.getNeedUpdate();
					if (needUpdate) {
						mVideoListAdapter.setNeedUpdate(false);
						mVideoListAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					needUpdate = mVideoGridViewListAdapter.getNeedUpdate();
					if (needUpdate) {
						mVideoGridViewListAdapter.setNeedUpdate(false);
						mVideoGridViewListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			default:
				break;
			}
		};
	};

	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes videos directly, because both adapters are built over that same
			// list.
			Video video = videos.get(position);
			gotoVideoDetail(video);
		}
	};

	/**
	 * The two fields start unequal (-1 and -2), so no bottom-of-list match is possible before
	 * onScroll first runs.
	 */
	int mVisibleItem = -1;
	int mTotalItemCount = -2;
	OnScrollListener mOnScrollListener = new OnScrollListener() {
		boolean prepare = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("onScrollStateChanged -- >" + scrollState);
			if (scrollState == SCROLL_STATE_IDLE) {
				if (mVisibleItem == mTotalItemCount) {

				}
				// When scrolling stops, the refresh runs at once. While the list moves, the
				// pending refresh is pushed back a full second on each state change.
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			}
		}

		long lastUpdateTime = 0l;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row. It equals totalItemCount once the bottom row
			// is on screen.
			mVisibleItem = visibleItemCount + firstVisibleItem;
			mTotalItemCount = totalItemCount;
			Logger.d("onScroll ->" + firstVisibleItem + "   " + visibleItemCount
					+ "   " + totalItemCount);
			// For example, first 15, visible 5 and total 20 gives 20 == 20, so the end is reached.
			// The nonzero check skips an empty list, where getChildAt would be asked for index -1.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0) {
				Rect rect = new Rect();
				View child = view.getChildAt(visibleItemCount - 1);
				child.getGlobalVisibleRect(rect);
				Logger.i("onScroll ->" + rect.height() + "   "
						+ child.getHeight() + "   " + prepare);
				// Throttles paging to at most one new request per second.
				if ((System.currentTimeMillis() - lastUpdateTime) > 1000) {
					// Loads only when the last child is fully on screen, meaning its visible rect
					// height equals its full height.
					if (rect.height() == child.getHeight()) {
						// For example, 20 videos shown of a total of 57 allows a load, while 57 of
						// 57 does not.
						if (mSearchesAsyncTask == null && result != null
								&& videos.size() < result.getTotal()) {
							lastUpdateTime = System.currentTimeMillis();
							prepare = false;
							v_more.setVisibility(View.VISIBLE);
							mSearchesAsyncTask = new BaseSearchesAsyncTask(
									mSearchesCallBack, "");
							// The page is raised before the request is sent. On failure the
							// callback lowers it again.
							message.setPage(++page);
							mSearchesAsyncTask.execute(message);
						}
					} else {
						prepare = true;
					}
				}
			}
		}
	};

	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public void onResult(String tag, RequestGetMessage requestMessage,
				JSONCreator result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			v_more.setVisibility(View.GONE);
			if (result == null || result instanceof ErrorException) {
				if (result == null) {
					ToastShow.showMessage("加载失败，试试重新加载");
				} else {
					ToastShow.showMessage(((ErrorException) result)
							.getDescription_cn());
				}
				// 页码减一，上次加载失败
				if (tag.equals("")) {
					// Undoes the ++page made in onScroll, so the same page is requested on the
					// next scroll.
					page--;
				} else {
					// 换排序失败, 仍按原来的排序加载
					message.setOrderby(ORDERS[order_type]);
				}
			} else {
				// A non-empty tag means a sort change, so the list is replaced from page one.
				// Detaching and reattaching the adapters also returns both views to the top.
				if (!tag.equals("")) {
					videos.clear();
					page = 1;
					lv_videos.setAdapter(null);
					gv_videos.setAdapter(null);
					mVideoListAdapter.notifyDataSetChanged();
					mVideoGridViewListAdapter.notifyDataSetChanged();
					lv_videos.setAdapter(mVideoListAdapter);
					gv_videos.setAdapter(mVideoGridViewListAdapter);
				}
				// The tags "0", "1" and "2" are order_type values matching ORDERS. An empty tag
				// leaves order_type as it was.
				if (tag.equals("0")) {
					order_type = 0;
				} else if (tag.equals("1")) {
					order_type = 1;
				} else if (tag
						.equals("2")) {
					order_type = 2;
				}
				// Keeps the menu's check mark in step with the order actually shown.
				popMenu.checkedOrder(order_type);
				BaseSearchesResult r = (BaseSearchesResult) result;
				videos.addAll(r.getVideos());
				// Only the visible view is notified. The hidden one reads the list again when
				// mOnClickListener gives it its adapter back.
				if (list_type == 0) {
					mVideoListAdapter.notifyDataSetChanged();
				} else {
					mVideoGridViewListAdapter.notifyDataSetChanged();
				}
			}
			mSearchesAsyncTask = null;
		}

		@Override
		public JSONCreator onCreate() {
			// Supplies the empty result object that the task fills from the response.
			return new BaseSearchesResult();
		}
	};

	/** 更多 */
	private View v_more;

	private void initMore(View view) {
		v_more = view.findViewById(R.id.v_more);
		// Stays hidden until onScroll starts a page load. The callback hides it again.
		v_more.setVisibility(View.GONE);
	}

	private Bundle mBundle;

	private void initData() {
		// message must be present in the bundle, and result must be too whenever no saved video
		// list is stored, because neither is null-checked.
		message = (SearchesVideoByKeyword) mBundle
				.getParcelable("message");
		result = (BaseSearchesResult) mBundle.getParcelable("result");
		keyword = mBundle.getString("keyword");
		ArrayList<Video> vs = mBundle.getParcelableArrayList("videos");
		// The isEmpty check stops a repeated onCreateView on the same fragment instance from
		// appending the same videos twice.
		if (vs != null && videos.isEmpty()) {
			videos.addAll(vs);
			// page defaults to 1 and order_type to 0 when the keys are absent.
			page = mBundle.getInt("page", 1);
			order_type = mBundle.getInt("order_type");
		} else if (videos.isEmpty()) {
			// On first open only the first page from the passed result is shown, and page stays at
			// 1.
			videos.addAll(result.getVideos());
		}
		mVideoListAdapter = new VideoViewAsListAdapter(getActivity(), videos,
				keyword);
		mVideoGridViewListAdapter = new VideoViewAsGridAdapter(getActivity(),
				videos);
	}

	boolean hasMore = false;
	String nextPage = "";

	private MenuSearchPop popMenu;
	private BoxLinearLayout bll_root;
	private ImageView iv_view_menu;
	private ListView lv_videos;
	private GridView gv_videos;
	private TextView tv_title;

	private void initView(View v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		lv_videos = (ListView) v.findViewById(R.id.lv_videos);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		gv_videos = (GridView) v.findViewById(R.id.gv_list);
		gv_videos.setOnItemClickListener(mOnItemClickListener);
		gv_videos.setOnScrollListener(mOnScrollListener);
		bll_root = (BoxLinearLayout) v.findViewById(R.id.bll_root);
		iv_view_menu = (ImageView) v.findViewById(R.id.iv_view_menu);
		iv_view_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popMenu != null) {
					popMenu.show(v);
				}
			}
		});
		// onDestroy clears the static MenuSearchPop.pop field if it still refers to this menu.
		popMenu = new MenuSearchPop(this);
		popMenu.setOnClickListener(mOnClickListener);
		popMenu.checkedOrder(order_type);
		bll_root
				.setDispatcTouchEventListener(new BoxLinearLayout.DispatchTouchEventListener() {
					@Override
					public void onTouch(MotionEvent evt) {
						// Any touch-down anywhere inside the root closes the popup.
						if (evt.getAction() == MotionEvent.ACTION_DOWN) {
							popMenu.hide();
						}
					}

				});
		lv_videos = (ListView) v.findViewById(R.id.lv_videos);
		gv_videos = (GridView) v.findViewById(R.id.gv_list);
		lv_videos.setAdapter(mVideoListAdapter);
		gv_videos.setAdapter(mVideoGridViewListAdapter);
		tv_title.setText(keyword);
		ImageView iv_search = (ImageView) v.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				// The search view is toggled only when the host is MainActivity.
				if(activity instanceof MainActivity){
					((MainActivity)activity).toggleSearchView();
				}
			}
		});
	}

	private Dialog dialog;
	private SearchesVideoByKeyword message;
	private BaseSearchesResult result;

	private String keyword = "";

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int position;
			switch (id) {
			case R.id.tv_view_as_list:
				// Switching views keeps the first visible position. For example, grid item 12 at
				// the top becomes list item 12 at the top, and the hidden view's adapter is set to
				// null.
				if (list_type != 0) {
					list_type = 0;
					position = gv_videos.getFirstVisiblePosition();
					lv_videos.setAdapter(mVideoListAdapter);
					lv_videos.setVisibility(View.VISIBLE);
					lv_videos.setSelectionFromTop(position, 0);
					gv_videos.setAdapter(null);
					gv_videos.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_view_as_grid:
				if (list_type != 1) {
					list_type = 1;
					position = lv_videos.getFirstVisiblePosition();
					lv_videos.setAdapter(null);
					lv_videos.setVisibility(View.GONE);
					gv_videos.setAdapter(mVideoGridViewListAdapter);
					gv_videos.setVisibility(View.VISIBLE);
					gv_videos.setSelection(position);
				}
				break;
			case R.id.tv_view_as_publish:
				// Sorting by publish date is order_type 1. If a running page load is cancelled,
				// page is lowered to undo that load's increment.
				if (order_type != 1) {
					if (mSearchesAsyncTask != null && mSearchesAsyncTask.cancel(true))
						page--;
					mSearchesAsyncTask = new BaseSearchesAsyncTask(
							mSearchesCallBack,
							"1");
					// A new order always restarts at page 1. The tag "1" tells the callback to
					// replace the list and set order_type to 1 on success.
					message.setPage(1);
					message.setOrderby("published");
					mSearchesAsyncTask.execute(message);
					// The callback dismisses this dialog, and cancelling the dialog cancels the
					// running task.
					dialog = RollProgressDialog.showNetDialog(getActivity());
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearchesAsyncTask.cancel(true);
						}
					});
				}
				break;

			case R.id.tv_order_as_com:
				// Same flow as above for relevance, order_type 0, with tag "0".
				if (order_type != 0) {
					if (mSearchesAsyncTask != null && mSearchesAsyncTask.cancel(true))
						page--;
					mSearchesAsyncTask = new BaseSearchesAsyncTask(
							mSearchesCallBack,
							"0");
					message.setPage(1);
					message.setOrderby("relevance");
					mSearchesAsyncTask.execute(message);
					dialog = RollProgressDialog.showNetDialog(getActivity());
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearchesAsyncTask.cancel(true);
						}
					});
				}
				break;
			case R.id.tv_view_as_playcount:
				// Same flow as above for view count, order_type 2, with tag "2".
				if (order_type != 2) {
					if (mSearchesAsyncTask != null && mSearchesAsyncTask.cancel(true))
						page--;
					mSearchesAsyncTask = new BaseSearchesAsyncTask(
							mSearchesCallBack,
							"2");
					message.setPage(1);
					message.setOrderby("view-count");
					mSearchesAsyncTask.execute(message);
					dialog = RollProgressDialog.showNetDialog(getActivity());
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearchesAsyncTask.cancel(true);
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The only message code the handler acts on. Any other code is ignored.
	 */
	private final int INVALIDATE = 100;

	private int list_type = 0;
	private int order_type = 0;
	/**
	 * The index matches order_type (0 relevance, 1 published, 2 view count), which lets a failed
	 * reorder restore the current order.
	 */
	private static final String[] ORDERS = { SearchesVideoByKeyword.RELEVANCE,
			SearchesVideoByKeyword.PUBLISHED, SearchesVideoByKeyword.VIEW_COUNT };

	private int page = 1;

	private ArrayList<Video> videos = new ArrayList<Video>();

	/**
	 * Builds the playback path from the video id and passes it with the title. The Video and its
	 * user go in as parcelables under "video" and "user".
	 */
	private void gotoVideoDetail(Video video) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		String videoId = video.getId();
		String path = "http://m.youku.com/smartphone/pvs?vid="
				+ videoId + "&format=3gphd&cid=86&stat_down_=1";
		intent.putExtra("path", path);
		intent.putExtra("title", video.getTitle());
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		bundle.putParcelable("user", video.getUser());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

}
