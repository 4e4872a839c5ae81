/*
 * Shows the user's favorite videos from two sources, a local database (show_type 0) and an online
 * account (show_type 1), as either a list or a grid. The display lists mVideos and favorites are
 * index-aligned pairs that both adapters read. The native* and uk* lists cache each source, and
 * showAsNative or showAsUK copies one cache into the display lists before rebinding an adapter.
 * Online favorites arrive page by page through BaseSearchesAsyncTask, and the scroll listener
 * requests later pages once the last row is fully visible. A self-reposting handler message
 * redraws the adapters while any row still shows the default cover; onResume starts it and onPause
 * stops it.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.Oauth2Activity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.dialog.LoginRemindDialog;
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
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask.SearchesCallBack;
import cn.veldanor.video.search.videos.VideosFavoriteByMe;
import cn.veldanor.video.search.videos.VideosFavoriteByMeResult;
import cn.veldanor.video.search.videos.VideosFavoriteCreate;
import cn.veldanor.video.search.videos.VideosFavoriteCreateResult;
import cn.veldanor.video.search.videos.VideosFavoriteDestroy;
import cn.veldanor.video.search.videos.VideosFavoriteDestroyResult;
import cn.veldanor.video.search.videos.VideosShowBasicBatch;
import cn.veldanor.video.search.videos.VideosShowBasicBatchResult;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.BoxLinearLayout;
import cn.veldanor.video.widget.BoxLinearLayout.DispatchTouchEventListener;
import cn.veldanor.video.widget.MenuFavoritePop;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment holding both favorite views; onCreateView rebuilds its lists from the arguments or the
 * saved bundle, so whichever is used must carry "favorites" and "videos" lists of equal length.
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public class VideosFavoriteFragment extends Fragment {

	public static final String TAG = VideosFavoriteFragment.class.getSimpleName();

	private BoxLinearLayout bll_root;
	private GridView gv_list;
	private ListView lv_videos;
	private ImageView iv_search;
	private ImageView iv_view_as_grid;
	private ImageView iv_view_as_list;
	private TextView tv_title;
	private ImageView iv_view_menu;
	private View v_more;

	// Message code for the redraw loop; its case in handleMessage reposts it every time, so
	// callers remove pending copies before sending to keep a single chain running.
	private final int INVALIDATE = 100;

	private Bundle mBundle;

	private BaseSearchesResult result;

	/**
	 * pop menu
	 */
	private MenuFavoritePop popMenu;

	boolean hasMore = false;

	String nextPage = "";
	private String title = "我收藏的视频";

	// Set by either adapter's getView when a row was drawn with the default cover, meaning its
	// real thumbnail was not yet available; the redraw loop clears it after refreshing.
	boolean needUpdate = false;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// Redraws both adapters at most once per tick, and only if a placeholder was drawn
				// since the last tick; the loop then reposts itself 300 ms later whether or not it
				// redrew.
				if (VideosFavoriteFragment.this.needUpdate) {
					VideosFavoriteFragment.this.needUpdate = false;
					mVideoGridViewListAdapter.notifyDataSetChanged();
					mVideoListAdapter.notifyDataSetChanged();
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 300);
				break;
			}
		};
	};
	
	public VideosFavoriteFragment() {
	}

	// Videos currently displayed; entry i pairs with favorites entry i, and both adapters use its
	// size as their count.
	ArrayList<Video> mVideos = new ArrayList<Video>();

	// Grid adapter. getItem returns the position itself rather than the video, so the click
	// handlers index mVideos directly.
	BaseAdapter mVideoGridViewListAdapter = new BaseAdapter() {

		public int getCount() {
			return mVideos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			VideoHolder vh = null;

			if (convertView == null) {

				vh = new VideoHolder();

				convertView = View.inflate(getActivity(),
						R.layout.box_video_list_item, null);

				vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_video_durition = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				
				// The publish-time field shows the favorite time in the grid, so its icon is
				// cleared and the play count is hidden.
				vh.tv_publish_time.setCompoundDrawables(null, null, null, null);
				
				convertView.findViewById(R.id.tv_play_count).setVisibility(View.GONE);
				vh.setOnTouch();

				convertView.setTag(vh);

			} else {
				vh = (VideoHolder) convertView.getTag();
			}
			// Both lists are read at the same index, so favorites must be at least as long as
			// mVideos.
			Favorite favorite = favorites.get(position);
			Video video = mVideos.get(position);
			// BitmapLoaderUtil hands back the shared default cover while the thumbnail is
			// unavailable; the identity check flags the row for a later redraw.
			Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				VideosFavoriteFragment.this.needUpdate = true;
			}
			vh.iv.setImageBitmap(bm);
			String title = video.getTitle();
			title = ToDBC(title);
			vh.tv.setText(title);
			vh.tv_video_durition.setText(stringForTime(video
					.getDuration()));
			// Local favorites carry a millisecond creation time, formatted here to the minute;
			// online favorites carry a ready-made string on the video, shown unchanged.
			vh.tv_publish_time.setText("收藏："+(show_type == 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(favorite.getFavorite_create_time())) : video.getFavorite_time()));
			vh.position = position;

			return convertView;
		}

		// Formats seconds as h:mm:ss from one hour upward, otherwise as mm:ss; for example 3725
		// gives 1 h 2 min 5 s, shown as 1:02:05, and 125 gives 02:05.
		private String stringForTime(int totalSeconds) {

			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;

			return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
					seconds) : String.format("%02d:%02d", minutes, seconds);

		}

	};

	// List adapter with more fields than the grid: author, category, publish date and favorite
	// time. It reads the same mVideos and favorites as the grid adapter, so after a list change
	// each adapter needs one notify call.
	BaseAdapter mVideoListAdapter = new BaseAdapter() {

		public int getCount() {
			return mVideos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			VideoHolder vh = null;

			if (convertView == null) {

				vh = new VideoHolder();

				convertView = View.inflate(getActivity(),
						R.layout.box_favorite_list_item, null);

				vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_video_durition = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				vh.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				vh.tv_category = (TextView) convertView
						.findViewById(R.id.tv_category);
				vh.tv_favorite_time = (TextView) convertView
						.findViewById(R.id.tv_favorite_time);
				
				vh.setOnTouch();

				convertView.setTag(vh);

			} else {
				vh = (VideoHolder) convertView.getTag();
			}
			Video video = mVideos.get(position);
			Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				VideosFavoriteFragment.this.needUpdate = true;
			}
			vh.iv.setImageBitmap(bm);
			String title = video.getTitle();
			title = ToDBC(title);
			vh.tv.setText(title);
			// A video without an uploader shows this fragment's default title text in the author
			// field instead.
			vh.tv_author.setText(video.getUser() != null? video.getUser().getName():VideosFavoriteFragment.this.title);
			vh.tv_video_durition.setText(stringForTime(video
					.getDuration()));
			// Only the first ten characters of the published string are shown.
			vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
			vh.tv_category.setText(video.getCategory());
			// Same source split as in the grid, but local times are formatted to the second here.
			if (show_type == 0) {
				vh.tv_favorite_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(favorites.get(position).getFavorite_create_time())));
			}else{
				vh.tv_favorite_time.setText(video.getFavorite_time());
			}
			vh.position = position;

			return convertView;
		}

		private String stringForTime(int totalSeconds) {

			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;

			return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
					seconds) : String.format("%02d:%02d", minutes, seconds);

		}

	};

	// Opens the detail screen for the tapped row, passing the video and its uploader as
	// parcelables under "video" and "user".
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Video video = mVideos.get(position);

			Intent intent = new Intent(getActivity(),
					VideoDetailActivity.class);
			Bundle bundle = new Bundle();

			bundle.putParcelable("video", video);
			bundle.putParcelable("user", video.getUser());
			intent.putExtras(bundle);

			getActivity().startActivity(intent);
		}
	};

	
	// Long press offers actions for the current source; returning true consumes the event, so no
	// normal click follows.
	OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(show_type == 0){
				onNativeLongClick( position);
			}else{
				onUKLongClick( position);
				
			}
			return true;
		}

	};
	
	// Result handler for an online un-favorite request, bound to the row position captured at the
	// long press.
	private class FavoriteDestroyCallBack implements BasePostAsyncTask.CallBack{

		int position ;
		
		FavoriteDestroyCallBack(int position){
			this.position = position;
		}
		
		@Override
		public void onResult(JSONCreator result) {
			if (dialog != null)
				dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("取消优酷收藏失败");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				ToastShow.showMessage("取消优酷收藏成功");
				// Removes the same index from the display lists and the online caches; the indexes
				// agree because in online mode the display lists are filled from ukVideos and
				// ukFavorites in the same order.
				mVideos.remove(position);
				favorites.remove(position);
				ukFavorites.remove(position);
				ukVideos.remove(position);
				mVideoGridViewListAdapter.notifyDataSetChanged();
				mVideoListAdapter.notifyDataSetChanged();
				MobclickAgent.onEvent(getActivity(), "uk_favorite_destroy");
			}
		}

		@Override
		public JSONCreator onCreate() {
			return new VideosFavoriteDestroyResult();
		}
	}
	
	
	// Long-press dialog in online mode. One button copies the video into the local database; the
	// other removes it from the online favorites behind a non-cancelable progress dialog that
	// FavoriteDestroyCallBack dismisses.
	protected void onUKLongClick(final int position) {
		final Video video = mVideos.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("要从优酷中取消\"" + video.getTitle() + "\"的收藏吗");
		builder.setNegativeButton("收藏到本地",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new local favorite carries the video and uses the video id as its
						// own id.
						Favorite f = new Favorite();
						f.setVideo(video);
						f.setId(video.getId());
						boolean isSuccess = DBFavoriteUtil.createOrUpdate(f);
						if (isSuccess) {
							// Drops the first cached local entry with the same video id, then
							// inserts at the front, so re-saving a video moves it to the top of
							// the local list instead of duplicating it. The display lists are left
							// alone because they currently show online favorites.
							for(int i = 0 ;i<nativeVideos.size();i++){
								Video v = nativeVideos.get(i);
								if(v.getId().equals(video.getId())){
									nativeVideos.remove(i);
									nativeFavorites.remove(i);
									break;
								}
							}
							nativeVideos.add(0,video);
							nativeFavorites.add(0,f);
							ToastShow.showMessage("收藏到本地成功");
							MobclickAgent.onEvent(getActivity(), "native_favorite_create");
						}
					}
				});
		builder.setPositiveButton("取消收藏",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog = RollProgressDialog
								.showNetDialog(getActivity());
						dialog.setCancelable(false);
						
						VideosFavoriteDestroy message = new VideosFavoriteDestroy();
						message.setVideo_id(video.getId());
						
						// A fresh callback per request keeps each response tied to its own row
						// position.
						BasePostAsyncTask favoriteTask = new BasePostAsyncTask(new FavoriteDestroyCallBack(position));
						favoriteTask.execute(message);
					}
				});
		builder.show();
	}

	// Long-press dialog in local mode. One button uploads the favorite to the online account,
	// which needs a logged-in user; the other deletes it from the database and from the lists.
	private void onNativeLongClick(final int position) {
		final Video video = mVideos.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("要从本地取消\"" + video.getTitle() + "\"的收藏吗");
		builder.setNegativeButton("收藏到优酷",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d,
							int which) {
						// Without a logged-in user, a login prompt replaces the request; the
						// themed builder constructor is used only from API 15 upward.
						if (UserInfo.user == null) {
							
							AlertDialog.Builder builder;
							if(Build.VERSION.SDK_INT < 15){
								builder = new AlertDialog.Builder(getActivity());
							}else{
								builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
							}
							builder.setMessage("收藏到优酷需要登录，现在去登录吗？");
							builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Activity activity = getActivity();
									Intent intent = new Intent(activity,
											Oauth2Activity.class);
									activity.startActivity(intent);
								}
							});
							builder.setNegativeButton("取消", null);
							builder.show();
							return;
						}
						// The progress dialog stays until mFavoriteCreateCallBack dismisses it; an
						// upload does not change any local list.
						dialog = RollProgressDialog
								.showNetDialog(getActivity());
						dialog.setCancelable(false);
						// 收藏视频
						BasePostAsyncTask favoriteTask = new BasePostAsyncTask(
								mFavoriteCreateCallBack);
						VideosFavoriteCreate message = new VideosFavoriteCreate();
						message.setVideo_id(video.getId());
						favoriteTask.execute(message);
					}
				});
		builder.setPositiveButton("取消收藏",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The favorites entry at this index is the row deleted from the database;
						// the lists change only if the delete reports success.
						boolean success = DBFavoriteUtil
								.delete(favorites.get(position));
						if (success) {
							favorites.remove(position);
							mVideos.remove(position);

							// The same index is removed from the local caches, which is valid
							// because in local mode the display lists are in-order copies of
							// nativeFavorites and nativeVideos.
							nativeFavorites.remove(position);
							nativeVideos.remove(position);

							mVideoGridViewListAdapter.notifyDataSetChanged();
							mVideoListAdapter.notifyDataSetChanged();
							MobclickAgent.onEvent(getActivity(), "native_favorite_destroy");
						}
					}
				});
		builder.show();

	}

	// The arguments supply the initial local favorites. A saved state containing a "videos" list
	// takes precedence; onSaveInstanceState fills it from the local caches, so a recreated
	// fragment starts on the local view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBundle = this.getArguments();

		if (savedInstanceState != null
				&& savedInstanceState.getParcelableArrayList("videos") != null) {
			mBundle = savedInstanceState;
		}

		// Loads the lists and resets show_type and page before the views that read them are built.
		initDate();

		View view = inflater.inflate(R.layout.box_fragment_videos_favorite,
				null);

		initView(view);

		return view;

	}

	// Wires the popup menu, both collection views and the header. Only the list view gets an
	// adapter here, matching the default list layout; the grid has none until showAsGrid.
	private void initView(View view) {
		popMenu = new MenuFavoritePop(this);
		popMenu.setOnClickListener(mOnClickListener);
		popMenu.checkType(show_type);
		
		bll_root = (BoxLinearLayout) view.findViewById(R.id.bll_root);
		// Every touch-down anywhere in the root hides the popup menu; this listener only observes
		// the event and cannot consume it.
		bll_root.setDispatcTouchEventListener(new DispatchTouchEventListener() {
			
			@Override
			public void onTouch(MotionEvent evt) {
				if(evt.getAction() == MotionEvent.ACTION_DOWN){
					popMenu.hide();
				}
			}
		});
		
		iv_view_menu = (ImageView) view.findViewById(R.id.iv_view_menu);
		iv_view_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popMenu != null){
					popMenu.show(v);
				}
			}
		});
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		gv_list = (GridView) view.findViewById(R.id.gv_list);
		gv_list.setOnItemLongClickListener(onLongClickListener);
		gv_list.setOnItemClickListener(mOnItemClickListener);
		gv_list.setOnScrollListener(mOnScrollListener);

		lv_videos = (ListView) view.findViewById(R.id.lv_videos);
		lv_videos.setAdapter(mVideoListAdapter);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		lv_videos.setOnItemLongClickListener(onLongClickListener);

		// Consumes every touch on the title view.
		tv_title.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity) activity).toggleSearchView();
				}
			}
		});

		// The search button is shown only when the host is MainActivity, since only that host's
		// search view can be toggled.
		if (getActivity() instanceof MainActivity) {
			iv_search.setVisibility(View.VISIBLE);
		} else {
			iv_search.setVisibility(View.GONE);
		}

		tv_title.setText(title+"");

		v_more = view.findViewById(R.id.v_more);
		// v_more is the loading-more indicator, shown only while an extra online page is being
		// fetched.
		v_more.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// Refreshes once at once, then starts the redraw loop; onPause removes it, so no redraws
		// run while the fragment is paused.
		super.onResume();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mVideoListAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
		if (MenuFavoritePop.pop == popMenu) MenuFavoritePop.pop = null; // 不再留住已销毁的界面
	}

	
	
	// Written by onScroll: the index just past the last visible row, and the item count.
	int mVisibleItem = -1;
	int mTotalItemCount = -2;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// While scrolling, the redraw loop is pushed back to one second so thumbnails are not
			// redrawn mid-scroll; once idle it runs at once.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			}
		}

		boolean prepare = true;
		long lastUpdateTime = 0;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mVisibleItem = firstVisibleItem + visibleItemCount;
			mTotalItemCount = totalItemCount;
			Logger.d("onScroll ->"+firstVisibleItem+"   "+visibleItemCount+"   "+totalItemCount);
			// True at the end of the data, for example first 10 plus 6 visible against a total of
			// 16; an empty view (total 0) is excluded.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
				
				// The last child counts only if its on-screen rectangle is as tall as the child,
				// meaning the bottom edge does not cut it off.
				Rect rect = new Rect();
				View childAt = view.getChildAt(visibleItemCount-1);
				childAt.getGlobalVisibleRect(rect);
				
				Logger.i("onScroll ->"+rect.height()+"   "+childAt.getHeight()+"   "+prepare);
				// At most one page request per second, and only in online mode, with no fetch
				// running and fewer videos loaded than the reported total.
				if((System.currentTimeMillis() - lastUpdateTime )> 1000){
					if (favoriteTask == null
							&& rect.height() == childAt.getHeight()
							&& mVideos.size() < total && show_type == 1) {
						lastUpdateTime = System.currentTimeMillis();
						prepare = false;
						// 执行更多操作
						v_more.setVisibility(View.VISIBLE);
						// Reuses the VideosFavoriteByMe message created in showAsUK, with the page
						// the callback advanced; the callback clears favoriteTask, which allows
						// the next request.
						favoriteTask = new BaseSearchesAsyncTask(mFavroteCallBack,"");
						message.setPage(page);
						favoriteTask.execute(message);
					}else{
						prepare = true;
					}
				}
				
			}
		}
	};
	// Per-source caches: the uk lists hold the online favorites loaded so far, the native lists
	// hold the local ones; favorites is the display list paired with mVideos.
	private ArrayList<Favorite> favorites = new ArrayList<Favorite>();
	private ArrayList<Favorite> ukFavorites = new ArrayList<Favorite>();
	private ArrayList<Video> ukVideos = new ArrayList<Video>();
	private ArrayList<Favorite> nativeFavorites = new ArrayList<Favorite>();
	private ArrayList<Video> nativeVideos = new ArrayList<Video>();

	// Stores the grid's first visible position under "position"; restorePosition scrolls the grid
	// back to such a value. Both do nothing before the grid view exists.
	private void saveCurrentPosition(Bundle savedInstanceState) {
		if (gv_list != null) {
			int position = gv_list.getFirstVisiblePosition();
			savedInstanceState.putInt("position", position);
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
		mVideoGridViewListAdapter.notifyDataSetChanged();
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串.
	 */
	public static String ToDBC(String input) {
		// Maps the ideographic space 12288 to a plain space and shifts 65281 to 65374 down by
		// 65248 onto ASCII 33 to 126, so full-width A (65313) becomes 65 (A). All other characters
		// are kept, and the input must be non-null.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	// Row view holder; position is rewritten on every bind, so a title click toasts the full title
	// of the video currently in that row.
	private class VideoHolder {
		TextView tv;
		TextView tv_publish_time;
		TextView tv_video_durition;
		TextView tv_favorite_time;
		TextView tv_category;
		TextView tv_author;
		ImageView iv;
		int position;

		protected void setOnTouch() {

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastShow
							.showMessageAtTime(mVideos.get(position).getTitle());
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the local caches are saved, under the keys onCreateView checks, so online results
		// are fetched again after recreation.
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("favorites", nativeFavorites);
		outState.putParcelableArrayList("videos", nativeVideos);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	private void initDate() {

		// Takes favorites and mVideos from the bundle and copies their elements into separate
		// native caches, so later clears of the display lists leave the caches intact. Both keys
		// must be present, and it always starts in local mode on page 1.
		favorites = mBundle.getParcelableArrayList("favorites");
		nativeFavorites.clear();
		nativeFavorites.addAll(favorites);

		mVideos = mBundle.getParcelableArrayList("videos");
		nativeVideos.clear();
		nativeVideos.addAll(mVideos);

		show_type = 0;
		page = 1;
	}

	private int list_type = 0;// 0 : List 1:Grid
	private int order_type = 0;
	// 0 shows local favorites and 1 online ones; the adapters, long-press handling and paging all
	// branch on it.
	private int show_type = 0;
	// Next online page to request; set to 1 before a fresh load and advanced after each successful
	// page.
	private int page = 1;

	private BaseSearchesAsyncTask favoriteTask;
	private BaseSearches message;
	// One progress dialog shared by every request; each callback dismisses whichever dialog is
	// current.
	private Dialog dialog;
	// Handles uploading a local favorite to the online account: it dismisses the progress dialog,
	// shows a toast for null or error results, and on success only logs an analytics event.
	BasePostAsyncTask.CallBack mFavoriteCreateCallBack = new BasePostAsyncTask.CallBack() {
		

		@Override
		public void onResult(JSONCreator result) {
			if (dialog != null)
				dialog.dismiss();
			if (result == null) {
				ToastShow.showMessage("收藏到优酷失败");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				ToastShow.showMessage("收藏到优酷成功");
				MobclickAgent.onEvent(getActivity(), "uk_favorite_create");
			}
		}

		@Override
		public JSONCreator onCreate() {
			return new VideosFavoriteCreateResult();
		}

	};

	// Total online favorites reported with the first page; paging stops once mVideos reaches it.
	private int total =0;

	// Popup menu actions. A source or layout switch is skipped when already active. Refresh
	// reloads local details in local mode; in online mode it clears the online caches and resets
	// page, so showAsUK starts a new fetch.
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_favorite_uk:
				if (show_type != 1) {
					showAsUK();
				}
				break;
			case R.id.tv_favorite_native:
				if (show_type != 0) {
					showAsNative();
				}
				break;
			case R.id.tv_view_as_list:
				if (list_type != 0) {
					showAsList();
				}
				break;
			case R.id.tv_view_as_grid:
				if (list_type != 1) {
					showAsGrid();
				}
				break;
			case R.id.tv_favorite_refresh:
				if(show_type == 0){
					refreshNativeFavorites();
				}else{
					page = 1;
					ukFavorites.clear();
					ukVideos.clear();
					showAsUK();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 异步更新收藏本地收藏中的视频
	 */
	private void refreshNativeFavorites(){
		// Sends all local favorite ids in one request as a comma-joined string with a trailing
		// comma; ids a and b give "a,b,". Cancelling the progress dialog cancels the task.
		List<Favorite> favorites = DBFavoriteUtil.getAllFavorites();
		if(favorites.size() == 0){
			ToastShow.showMessage("您本地还没有收藏视频");
			return;
		}else{
			VideosShowBasicBatch message = new VideosShowBasicBatch();
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<favorites.size();i++){
				sb.append(favorites.get(i).getId()+",");
			}
			message.setVideo_ids(sb.toString());
			
			mVideosBatchTask = new BaseGetAsyncTask(mVideosBatchCallBack);
			mVideosBatchTask.execute(message);
			dialog = RollProgressDialog.showNetDialog(getActivity());
			dialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mVideosBatchTask.cancel(true);
				}
			});
		}
	}
	
	private BaseGetAsyncTask mVideosBatchTask;
	BaseGetAsyncTask.CallBack mVideosBatchCallBack = new BaseGetAsyncTask.CallBack() {
		
		@Override
		public void onResult(JSONCreator result) {
			// On success, rebuilds the local caches from a fresh database read and the returned
			// videos, then switches to the local view; on failure the caches stay as they were.
			// Clearing mVideosBatchTask afterwards marks that no refresh is running.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				ToastShow.showMessage("本地收藏数据刷新失败，请重试");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage("本地收藏数据刷新失败，请重试");
			} else {
				VideosShowBasicBatchResult r = (VideosShowBasicBatchResult)result;
				nativeFavorites.clear();
				nativeFavorites.addAll(DBFavoriteUtil.getAllFavorites());
				nativeVideos.clear();
				nativeVideos.addAll(r.getVideos());
				showAsNative();
			}
			mVideosBatchTask = null;
		}
		
		@Override
		public JSONCreator onCreate() {
			return new VideosShowBasicBatchResult();
		}
	};
	/**
	 * 处理获取优酷收藏的结果
	 */
	BaseSearchesAsyncTask.SearchesCallBack mFavroteCallBack = new SearchesCallBack() {
		
		@Override
		public JSONCreator onCreate() {
			return new VideosFavoriteByMeResult();
		}
		
		@Override
		public void onResult(String tag, RequestGetMessage message,
				JSONCreator result) {
			// Hides the loading-more indicator for any result. On success, page 1 first empties
			// the display lists, rebinds both adapters so the views restart from the top and
			// records the total; every page is then appended.
			v_more.setVisibility(View.GONE);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				ToastShow.showMessage("获取收藏数据失败，请重试");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				VideosFavoriteByMeResult r = (VideosFavoriteByMeResult) result;
				if (page == 1) {
					favorites.clear();
					mVideos.clear();
					lv_videos.setAdapter(null);
					gv_list.setAdapter(null);
					mVideoGridViewListAdapter.notifyDataSetChanged();
					mVideoListAdapter.notifyDataSetChanged();
					gv_list.setAdapter(mVideoGridViewListAdapter);
					lv_videos.setAdapter(mVideoListAdapter);
					total = r.getTotal();
				}
				page++;
				ukFavorites.clear();
				ukVideos.clear();
				// Each online video gets a Favorite holding only its id, which keeps favorites as
				// long as mVideos; the online caches are then refilled with every page loaded so
				// far.
				for (Video v : r.getVideos()) {
					Favorite f = new Favorite();
					f.setId(v.getId());
					mVideos.add(v);
					favorites.add(f);
				}
				ukFavorites.addAll(favorites);
				ukVideos.addAll(mVideos);
				mVideoGridViewListAdapter.notifyDataSetChanged();
				mVideoListAdapter.notifyDataSetChanged();
				show_type= 1;
				popMenu.checkType(show_type);
				tv_title.setText("我的优酷收藏");
			}
			// Clearing the task on every outcome lets the scroll listener request the next page.
			favoriteTask = null;
		}
	};

	private void showAsList() {
		list_type = 0;
		// Carries the grid's first visible row over to the list, and detaches the grid adapter so
		// only the visible view is fed updates.
		int position = gv_list.getFirstVisiblePosition();
		lv_videos.setAdapter(mVideoListAdapter);
		lv_videos.setVisibility(View.VISIBLE);
		lv_videos.setSelectionFromTop(position, 0);

		gv_list.setAdapter(null);
		gv_list.setVisibility(View.GONE);
	}

	private void showAsGrid() {
		list_type = 1;

		// Mirror of showAsList: carries the list's first visible row over to the grid and detaches
		// the list adapter.
		int position = lv_videos.getFirstVisiblePosition();
		lv_videos.setAdapter(null);
		lv_videos.setVisibility(View.GONE);

		gv_list.setAdapter(mVideoGridViewListAdapter);
		gv_list.setVisibility(View.VISIBLE);
		gv_list.setSelection(position);
	}

	private void showAsNative() {
		// Copies the local caches into the display lists and rebinds only the adapter of the
		// current layout; detaching and reattaching makes that view rebuild its rows from the top.
		favorites.clear();
		favorites.addAll(nativeFavorites);
		mVideos.clear();
		mVideos.addAll(nativeVideos);
		if (list_type == 1) {
			gv_list.setAdapter(null);
			mVideoGridViewListAdapter.notifyDataSetChanged();
			gv_list.setAdapter(mVideoGridViewListAdapter);
			mVideoGridViewListAdapter.notifyDataSetChanged();
		} else {
			lv_videos.setAdapter(null);
			mVideoListAdapter.notifyDataSetChanged();
			lv_videos.setAdapter(mVideoListAdapter);
			mVideoListAdapter.notifyDataSetChanged();
		}
		show_type = 0;
		popMenu.checkType(show_type);
		tv_title.setText("我的本地收藏");
	}

	private void showAsUK() {
		// Cached online results are shown without a request; an empty cache starts a fetch of page
		// 1, or shows a login prompt first if no user is logged in.
		if (ukVideos.size() != 0) {
			mVideos.clear();
			mVideos.addAll(ukVideos);
			favorites.clear();
			favorites.addAll(ukFavorites);
			if (list_type == 1) {
				gv_list.setAdapter(null);
				gv_list.setAdapter(mVideoGridViewListAdapter);
				mVideoGridViewListAdapter.notifyDataSetChanged();
			} else {
				lv_videos.setAdapter(null);
				lv_videos.setAdapter(mVideoListAdapter);
				mVideoListAdapter.notifyDataSetChanged();
			}
			show_type = 1;
			popMenu.checkType(show_type);
			tv_title.setText("我的优酷收藏");
		} else {
			if(UserInfo.user == null){
				//弹出是否去登录提醒
				LoginRemindDialog.show(getActivity(), "您还未登录优酷账号，现在去登录吗？");
			}else{
				page = 1;
				dialog = RollProgressDialog.showNetDialog(getActivity());
				// Cancelling the progress dialog cancels the running fetch.
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						favoriteTask.cancel(true);
					}
				});
				favoriteTask = new BaseSearchesAsyncTask(mFavroteCallBack,"我的优酷收藏");
				message = new VideosFavoriteByMe();
				favoriteTask.execute(message);
			}
			
		}
	}

}
