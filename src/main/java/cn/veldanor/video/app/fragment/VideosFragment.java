/*
 * Shows a page of videos taken from the fragment's argument bundle, either as a list or a grid,
 * and opens a detail screen when one is tapped. When the user scrolls to a fully visible last row,
 * it fetches the next page with a BaseSearchesAsyncTask and appends the results to mVideos. It
 * then notifies both adapters. While the fragment is resumed, a self-rescheduling handler message
 * polls the active adapter's update flag about once a second. Scrolling postpones that poll, and
 * stopping restarts it at once.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.playlists.PlayListsVideos;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.videos.VideosByUser;
import cn.veldanor.video.search.videos.VideosFavoriteByUser;
import cn.veldanor.video.widget.BoxLinearLayout;
import cn.veldanor.video.widget.MenuPop;
import cn.veldanor.video.widget.ToastShow;

import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends Fragment {
	private BoxLinearLayout bll_root;
	ImageView iv_more;
	private View v_more;
	/***
	 * 选项菜单
	 */
	private ImageView iv_view_menu;
	/***
	 * 显示标题
	 */
	private TextView tv_title;
	/***
	 * 显示内容GridView
	 */
	private GridView gv_list;
	/***
	 * 显示内容ListView
	 */
	private ListView lv_videos;
	/***
	 * 显示标题
	 */
	private String title = "Dota视频";

	/**
	 * Source of the search message, the first result page and the title. It starts as the fragment
	 * arguments and is replaced by the saved state only when that state carries a "message" entry.
	 */
	private Bundle mBundle;
	BaseSearchesAsyncTask mSearchesAsyncTask;
	VideoViewAsListAdapter mVideoListAdapter;
	VideoViewAsGridAdapter mVideoGridViewListAdapter;
	/**
	 * What the handler message means: poll the adapter of the current view mode and refresh it if
	 * it asked for an update.
	 */
	private final int INVALIDATE = 100;
	private ImageView iv_search;
	private BaseSearches message;
	private BaseSearchesResult result;
	/**
	 * Gates the iv_more button. It starts false, and nothing shown here sets it true.
	 */
	boolean hasMore = false;
	String nextPage = "";
	/****
	 * 选项菜单
	 */
	private MenuPop popMenu;

	public VideosFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initDate must run before the adapters are built, so that mVideos already holds the first
		// page when they receive it.
		this.mBundle = getArguments();
		if (savedInstanceState != null
				&& savedInstanceState.getParcelable("message") != null) {
			mBundle = savedInstanceState;
		}
		initDate();
		mVideoListAdapter = new VideoViewAsListAdapter(getActivity(), mVideos,
				title);
		mVideoGridViewListAdapter = new VideoViewAsGridAdapter(getActivity(),
				mVideos);
		View view = inflater.inflate(R.layout.box_fragment_videos, null);
		initView(view);
		initMore(view);
		return view;
	}

	private void initView(View view) {
	    popMenu = new MenuPop(this);
        popMenu.setOnClickListener(mOnClickListener);
		bll_root = (BoxLinearLayout) view.findViewById(R.id.bll_root);
		// Any finger-down anywhere inside the root layout closes the option menu, so a tap outside
		// the popup dismisses it.
		bll_root.setDispatcTouchEventListener(new BoxLinearLayout.DispatchTouchEventListener() {
			@Override
			public void onTouch(MotionEvent evt) {
				if (evt.getAction() == MotionEvent.ACTION_DOWN) {
					popMenu.hide();
				}
			}
		});
		
		iv_view_menu = (ImageView) view.findViewById(R.id.iv_view_menu);
		iv_view_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popMenu!=null) {
					popMenu.show(v);
				}
			}
		});
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		gv_list = (GridView) view.findViewById(R.id.gv_list);
		gv_list.setOnItemSelectedListener(mOnItemSelectedListener);
		gv_list.setOnItemClickListener(mOnItemClickListener);
		gv_list.setOnScrollListener(mOnScrollListener);
		lv_videos = (ListView) view.findViewById(R.id.lv_videos);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		lv_videos.setAdapter(mVideoListAdapter);
		// Returning true consumes every touch on the title, so touches never reach views beneath
		// it.
		tv_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity act = getActivity();
				if(act instanceof MainActivity){
					MainActivity mgr=(MainActivity) act;
					mgr.toggleSearchView();
				}
			}
		});
		// The search button is shown only when the host is MainActivity, since its click handler
		// can only toggle search there.
		if(getActivity() instanceof MainActivity){
			iv_search.setVisibility(View.VISIBLE);
		}else{
			iv_search.setVisibility(View.GONE);
		}
		tv_title.setText(title);
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the keyboard fields of the new configuration before passing it to the
        // superclass.
        Logger.d(""+(newConfig.keyboardHidden==Configuration.KEYBOARDHIDDEN_YES)+" ");
        Logger.d(""+newConfig.keyboardHidden+" ---------- ");        
        Logger.d(""+newConfig.hardKeyboardHidden+" ---------- ");        
        Logger.d(""+newConfig.keyboard+" ---------- ");        
        super.onConfigurationChanged(newConfig);
    }
	private void initMore(View view) {
		iv_more = (ImageView) view.findViewById(R.id.iv_more);
		iv_more.setVisibility(View.GONE);
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on every click; the empty-nextPage check afterwards only
				// prints a message and does not stop it.
				RollProgressDialog.showNetDialog(getActivity(), "正在加载更多视频");
				if (nextPage == null || nextPage.equals("")) {
					System.out.println("没有更多了");
				}
			}
		});
		v_more = view.findViewById(R.id.v_more);
		v_more.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both adapters are refreshed, whichever view is visible, because both read from the same
		// mVideos list. Sending INVALIDATE starts the once-a-second polling loop.
		mVideoListAdapter.notifyDataSetChanged();
		// 重置Adapter
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending message ends the loop, because each poll only reschedules itself
		// when it runs.
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
		if (MenuPop.pop == popMenu) MenuPop.pop = null; // 不再留住已销毁的界面
	}

	boolean needUpdate = true;

	@SuppressLint("Recycle")
	private void initDate() {
		// Without a bundle or with unreadable contents, the fragment removes itself. The views are
		// still created, with an empty mVideos. A null result also lands in the catch, because
		// getVideos() throws on it.
		if (mBundle == null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			return;
		}
		try {
			this.message = (BaseSearches) mBundle.getSerializable("message");
			Logger.d("message is " + message);
			this.result = (BaseSearchesResult) mBundle.getParcelable("result");
			Logger.d("result is " + result);
			this.title = mBundle.getString("title");
			Logger.d("title is " + title);
			mVideos.addAll(result.getVideos());
		} catch (Exception e) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			return;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBundle == null) {
			return;
		}
		// Copies the active bundle into the saved state, so a recreated fragment reads the same
		// message, result and title. It also stores the grid's first visible position under
		// "position".
		outState.putAll(mBundle);
		outState.putParcelable("result", mBundle.getParcelable("result"));
		outState.putParcelable("message", mBundle.getParcelable("message"));
		outState.putString("title", mBundle.getString("title"));
		saveCurrentPosition(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	private void saveCurrentPosition(Bundle outState) {
		if (gv_list != null) {
			int postion = gv_list.getFirstVisiblePosition();
			outState.putInt("position", postion);
		}
	}

	private void restorePosition(int position) {
		if (gv_list != null) {
			gv_list.setSelection(position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated -- ");
		// 重置Adapter
		mVideoGridViewListAdapter.notifyDataSetChanged();

		// 重置Adapter
		mVideoListAdapter.notifyDataSetChanged();
	}

	/**
	 * 视频信息
	 */
	List<Video> mVideos = new ArrayList<Video>();
	private int list_type;
	/**
	 * list_type selects the view mode: 0 is the ListView, the default and the only view given an
	 * adapter at start, and 1 is the GridView.
	 */
	private int order_type;
	private int page = 1;

	private void gotoVideoDetail(Video video) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		String videoId = video.getId();
		// The playback path is built only from the video id. Title, video and uploader go along as
		// extras.
		String path ="http://m.youku.com/smartphone/pvs?vid="+videoId+"&format=3gphd&cid=86&stat_down_=1";
		intent.putExtra("path", path);
		intent.putExtra("title", video.getTitle());

		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		// For VideosByUser results, the uploader comes from the fragment arguments rather than the
		// video, and is also written back onto the Video object. Every other message type uses the
		// video's own user.
		if (message instanceof VideosFavoriteByUser) {
			bundle.putParcelable("user", video.getUser());
		}else if (message instanceof VideosByUser) {
			User user = getArguments().getParcelable("user");
			video.setUser(user);
			bundle.putParcelable("user", user);
		}else if (message instanceof SearchesVideoByKeyword) {
			bundle.putParcelable("user", video.getUser());
		}else if (message instanceof PlayListsVideos) {
			bundle.putParcelable("user", video.getUser());
		}else{
			bundle.putParcelable("user", video.getUser());
		}
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	};

	private Dialog dialog;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// Only the adapter of the visible mode is checked. Its update flag is cleared
				// before notifying, so one request causes one refresh.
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
				}
			    // Each poll schedules the next, 1000 ms later, so the loop runs until something
			    // removes INVALIDATE.
			    mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;

			default:
				break;
			}
		};
	};
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Shifts the position down by one before indexing mVideos.
			position = position - 1;
			Log.d(TAG, "长按->" + mVideos.get(position).getTitle());
			ToastShow.showMessage(mVideos.get(position).getTitle());
			return false;
		}
	};
	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "选择->" + mVideos.get(position).getTitle());
		}
	};
	AdapterView.OnItemClickListener mGridViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Video video = mVideos.get(position);
			gotoVideoDetail(video);
		}
	};

	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Video video = mVideos.get(position);
			gotoVideoDetail(video);
		}
	};

	/**
	 * The two counters start unequal, so the "scrolled to the end" test in onScrollStateChanged
	 * fails before the first onScroll call.
	 */
	int mVisibleItem = -1;
	int mTotalItemCount = -2;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		boolean prepare = true;
		long lastUpdateTime = 0;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("onScrollStateChanged -- >" + scrollState);
			// While scrolling, removing and re-sending INVALIDATE with a delay pushes the next
			// poll back, so adapters refresh after motion stops. Removing first also keeps a
			// single chain of messages rather than one extra loop per state change.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				iv_more.setVisibility(View.GONE);
				mHandler.removeMessages(INVALIDATE);
				 mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			} else {
				if (mVisibleItem == mTotalItemCount && hasMore) {
					iv_more.setVisibility(View.VISIBLE);
				}
				// 开始更新其他界面
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Records the index just past the last visible item. For example, first=10 and
			// visible=5 give 15, which equals a total of 15 at the end of the list.
			mVisibleItem = firstVisibleItem + visibleItemCount;
			mTotalItemCount = totalItemCount;
			Logger.d("onScroll ->" + firstVisibleItem+"   "+visibleItemCount+"   "+totalItemCount);
			// The end test fires only when the last item is on screen and the list is not empty.
			// The zero check matters because getChildAt(-1) would give no child when nothing is
			// visible.
			if ((firstVisibleItem+visibleItemCount)== totalItemCount && totalItemCount!=0) {
					final Rect r = new Rect();
					final View child = view.getChildAt(visibleItemCount-1);
					child.getGlobalVisibleRect(r);
					Logger.i("onScroll ->" + r.height()+ "   " +child.getHeight() + "   " +prepare );
					if(System.currentTimeMillis()-lastUpdateTime>1000){
						// The last row counts as reached only when its on-screen height equals its
						// full height, so a partly visible bottom row does not trigger a load.
						// Loads are also spaced at least 1000 ms apart.
						if (r.height() == child.getHeight()) {
							// A new page is requested only when no task is running and the first
							// result is known. It also requires fewer loaded videos than the
							// total. For example, 20 loaded of 45 increments the message page and
							// runs the request.
							if (mSearchesAsyncTask == null && result != null) {
								if(mVideos.size()<result.getTotal()){
								lastUpdateTime = System.currentTimeMillis();	
								prepare = false;
								v_more.setVisibility(View.VISIBLE);
								mSearchesAsyncTask = new BaseSearchesAsyncTask(
										mSearchesCallBack, "");
								message.setPage(message.getPage() + 1);
								mSearchesAsyncTask.execute(message);
								}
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
		public void onResult(String cmd, RequestGetMessage mAsyncTaskMessage,
				JSONCreator result) {
			v_more.setVisibility(View.GONE);
			// On a null or error result, the page number is stepped back, so the next scroll to
			// the end retries the same page.
			if (result == null || result instanceof ErrorException) {
				if (result == null) {
					ToastShow.showMessage("加载失败，试试重新加载");
				} else {
					ToastShow.showMessage(((ErrorException) result)
							.getDescription_cn());
				}
				message.setPage(message.getPage() - 1);
			} else {
				// The parameter named result hides the field. The field keeps the first page's
				// total, which keeps limiting further loads.
				BaseSearchesResult r = (BaseSearchesResult) result;
				mVideos.addAll(r.getVideos());
				mVideoGridViewListAdapter.notifyDataSetChanged();
				mVideoListAdapter.notifyDataSetChanged();
			}
			// Clearing the task reference on both success and failure lets onScroll start the next
			// request.
			mSearchesAsyncTask = null;
		}

		@Override
		public JSONCreator onCreate() {
			// Supplies a new, empty BaseSearchesResult to the task. onResult casts the returned
			// value to this type on success.
			return new BaseSearchesResult();
		}
	};

	public static final String TAG = VideosFragment.class.getSimpleName();
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int postion;
			switch (v.getId()) {
			case R.id.tv_view_as_list:
				// Switching to the mode already shown does nothing. Otherwise the first visible
				// position is carried across, so the new view opens at the same item.
				if(list_type==0){
					return;
				}
				list_type = 0;
				postion = gv_list.getFirstVisiblePosition();
				lv_videos.setAdapter(mVideoListAdapter);
				lv_videos.setVisibility(View.VISIBLE);
				lv_videos.setSelectionFromTop(postion,0);
				// The hidden view's adapter is detached, so only the visible view is bound to
				// mVideos.
				gv_list.setAdapter(null);
				gv_list.setVisibility(View.GONE);
				break;

			case R.id.tv_view_as_grid:
				if(list_type==1){
					return;
				}
				list_type = 1;
				postion = lv_videos.getFirstVisiblePosition();
				lv_videos.setAdapter(null);
				lv_videos.setVisibility(View.GONE);
				gv_list.setAdapter(mVideoGridViewListAdapter);
				gv_list.setVisibility(View.VISIBLE);
				gv_list.setSelection(postion);
				break;
			default:
				break;
			}
		}
	};
}
