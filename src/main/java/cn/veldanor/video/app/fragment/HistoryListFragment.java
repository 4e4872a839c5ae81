/*
 * Shows the watch history stored by DBFavoriteUtil as either a list or a grid, and two icon
 * buttons switch between them. Both adapters read the same mHistorys list. onResume reloads that
 * list from the database, refreshes both adapters and starts a self-repeating INVALIDATE message.
 * Each getView sets needUpdate when a thumbnail is still the default cover, and the Handler then
 * re-notifies the adapters so loaded covers replace it. Tapping a row opens VideoDetailActivity; a
 * long press offers to delete the row; onPause and onDestroy stop the refresh loop.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends Fragment{

	public static final String TAG = HistoryListFragment.class.getSimpleName();
	private Bundle mBundle;
	private ImageView iv_view_as_grid;
	private ImageView iv_view_as_list;
	private ListView lv_videos;
	private GridView gv_list;
	int page = 1;

	TextView tv_title;
	/**
	 * Message code for the refresh loop; the same value is posted, re-posted and removed
	 * everywhere the loop is started or stopped.
	 */
	private final int INVALIDATE = 100;
	boolean hasMore = false;
	String nextPage = "";
	private String title = "Dota视频";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.box_fragment_history, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		gv_list = (GridView) view.findViewById(R.id.gv_list);
		gv_list.setOnItemClickListener(mOnItemClickListener);
		gv_list.setOnItemLongClickListener(mOnItemLongClickListener);
		gv_list.setOnScrollListener(mOnScrollListener);

		lv_videos = (ListView) view.findViewById(R.id.lv_videos);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		lv_videos.setOnItemLongClickListener(mOnItemLongClickListener);
		lv_videos.setOnScrollListener(mOnScrollListener);
		// Only the list gets an adapter here, so list mode is what shows first; the grid gets its
		// adapter only when the grid icon is tapped.
		lv_videos.setAdapter(mVideoListAdapter);

		// Returning true consumes every touch on the title bar, so touches never reach the views
		// beneath it.
		tv_title.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Saved state, when present, replaces the fragment arguments; it carries the "position"
		// key written by saveCurrentPosition.
		mBundle = getArguments();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}
		initShowType(view);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d((newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) + " ");
		Logger.d(newConfig.keyboardHidden + " ---------- ");
		Logger.d(newConfig.hardKeyboardHidden + " ---------- ");
		Logger.d(newConfig.keyboard + " ---------- ");

		super.onConfigurationChanged(newConfig);
	}

	private void initShowType(View view) {

		iv_view_as_grid = (ImageView) view.findViewById(R.id.iv_view_as_grid);
		iv_view_as_list = (ImageView) view.findViewById(R.id.iv_view_as_list);
		iv_view_as_grid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the hidden view's adapter stops it from building rows for the shared
				// mHistorys while it is gone; the shown view gets the adapter back, so switching
				// keeps the same data.
				lv_videos.setAdapter(null);
				lv_videos.setVisibility(View.GONE);
				iv_view_as_list
						.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);

				gv_list.setAdapter(mVideoGridViewListAdapter);
				gv_list.setVisibility(View.VISIBLE);
				iv_view_as_grid
						.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);
			}

		});
		iv_view_as_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lv_videos.setAdapter(mVideoListAdapter);
				lv_videos.setVisibility(View.VISIBLE);
				iv_view_as_list
						.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);

				gv_list.setAdapter(null);
				gv_list.setVisibility(View.GONE);
				iv_view_as_grid
						.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reload first so both notifies read the fresh list, then start the refresh loop; the
		// Handler keeps re-posting the message itself until onPause removes it.
		initDate();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mVideoListAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending message ends the loop, because a new message is posted only while
		// an INVALIDATE message is being handled.
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
	}

	private void initDate() {
		// Replaces the list reference rather than filling it; the adapters read mHistorys on each
		// call, so the next notify shows the new rows.
		mHistorys = DBFavoriteUtil.getAllHistorys();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveCurrentPosition(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	private void saveCurrentPosition(Bundle savedInstanceState) {
		if (gv_list != null) {
			// Stores the grid's first visible row under "position" so the scroll position can be
			// kept across recreation.
			int position = gv_list.getFirstVisiblePosition();
			savedInstanceState.putInt("position", position);
		}
	}

	private void restorePosition(int position) {
		if (gv_list != null) {
			gv_list.setSelection(position);
		}
	}

	/**
	 * Grid adapter. getItem and getItemId return the position itself, so listeners look rows up
	 * with mHistorys.get(position).
	 */
	BaseAdapter mVideoGridViewListAdapter = new BaseAdapter() {

		public int getCount() {
			return mHistorys.size();
		};

		public Object getItem(int position) {
			return position;
		};

		public long getItemId(int position) {
			return position;
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view; its holder is kept as the
			// view's tag, so a reused row skips the findViewById lookups.
			VideoHolder vh = null;
			if (convertView == null) {
				vh = new VideoHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_history_gv_item, null);
				vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_last_position = (TextView) convertView
						.findViewById(R.id.tv_last_position);
				vh.tv_video_durition = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				convertView.setTag(vh);
			} else {
				vh = (VideoHolder) convertView.getTag();
			}

			History history = mHistorys.get(position);
			Bitmap bm = BitmapLoaderUtil.getBitmap(history.getVideo_id(),
					history.getVideo_thumbnail());
			// Placeholder cover means the thumbnail is still loading; refresh later
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				needUpdate = true;
			}
			vh.iv.setImageBitmap(bm);
			String title = history.getVideo_name();
			title = ToDBC(title);
			vh.tv.setText(title);
			// last_position is in milliseconds, so it is divided by 1000 first: 95000 gives 95
			// seconds, shown as "01:35". The duration is passed as is, so it is taken as seconds.
			vh.tv_last_position.setText("上回看到： "
					+ stringForTime((int) history.getLast_position() / 1000));
			vh.tv_video_durition.setText(stringForTime(history
					.getVideo_duration()));

			vh.position = position;

			return convertView;
		}

		// Splits seconds into h:mm:ss, or mm:ss when under an hour: 3725 gives "1:02:05", 59 gives
		// "00:59".
		private String stringForTime(int totalSeconds) {

			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;

			return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
					seconds) : String.format("%02d:%02d", minutes, seconds);
		}

	};

	/**
	 * List adapter over the same mHistorys. It also shows the author, the publish time and the
	 * last-watched time, so it inflates a different row layout.
	 */
	BaseAdapter mVideoListAdapter = new BaseAdapter() {

		public int getCount() {
			return mHistorys.size();
		};

		public Object getItem(int position) {
			return position;
		};

		public long getItemId(int position) {
			return position;
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoHolder vh = null;
			if (convertView == null) {
				vh = new VideoHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_history_lv_item, null);
				vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_video_durition = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				vh.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				vh.tv_last_look = (TextView) convertView
						.findViewById(R.id.tv_last_look);
				vh.tv_last_position = (TextView) convertView
						.findViewById(R.id.tv_last_position);

				convertView.setTag(vh);
			} else {
				vh = (VideoHolder) convertView.getTag();
			}

			History history = mHistorys.get(position);
			Bitmap bm = BitmapLoaderUtil.getBitmap(history.getVideo_id(),
					history.getVideo_thumbnail());
			if (bm == WorkInfo.getDefaultCoverBitmap()) {
				needUpdate = true;
			}
			vh.iv.setImageBitmap(bm);
			String title = history.getVideo_name();
			title = ToDBC(title);
			vh.tv.setText(title);
			vh.tv_author.setText(history.getUser_name());
			vh.tv_video_durition.setText(stringForTime(history
					.getVideo_duration()));
			vh.tv_publish_time.setText(history.getPublish_time());
			// last_look_time is epoch milliseconds, formatted as, for example, "2015-03-01 20:15"
			// in the device's default time zone.
			vh.tv_last_look.setText(dateFormater(history.getLast_look_time())+"");
			vh.tv_last_position.setText(stringForTime((int) history.getLast_position()/1000)+"");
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
		private String dateFormater(long time) {
			// A new formatter is created on every call, so no formatter object is shared between
			// rows.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
		}
	};

	/**
	 * Set by either adapter whenever a row still shows the default cover; cleared by the Handler
	 * just before it refreshes.
	 */
	boolean needUpdate = false;

	/**
	 * Shared by the list and the grid. In both, the click position is the index into mHistorys.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			History history = mHistorys.get(position);
			Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
			String videoId = history.getVideo_id();
			// Builds a playback address from the video id with fixed query parameters and passes
			// it to the detail screen as "path".
			String path = "http://m.youku.com/smartphone/pvs?vid=" + videoId
					+ "&format=3gphd&cid=86&stat_down_=1";

			intent.putExtra("path", path);
			intent.putExtra("title", history.getVideo_name());

			// Rebuilds Video and User parcelables from the flat history row. The resume point goes
			// as an int of milliseconds under "position".
			Bundle bundle = new Bundle();
			Video video = new Video();
			video.setId(history.getVideo_id());
			video.setThumbnail(history.getVideo_thumbnail());
			video.setDuration(history.getVideo_duration());
			video.setPublished(history.getPublish_time());
			video.setLink(history.getVideo_link());
			video.setTitle(history.getVideo_name());
			bundle.putParcelable("video", video);

			User user = new User();
			user.setId(history.getUser_id());
			user.setName(history.getUser_name());
			bundle.putParcelable("user", user);
			bundle.putInt("position", (int)history.getLast_position());
			video.setUser(user);
			intent.putExtras(bundle);

			getActivity().startActivity(intent);
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Returning true consumes the long press, so the tap listener does not also open the
		// video.
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			final History history = mHistorys.get(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage("要删除\"" + history.getVideo_name() + "\"的观看记录吗");
			builder.setNegativeButton("点错了", null);

			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The row leaves the list only if the database delete reports success. Both
					// adapters are notified because either one may be attached.
					if (DBFavoriteUtil.delete(history)) {
						ToastShow.showMessage("删除成功");
						mHistorys.remove(history);
						mVideoGridViewListAdapter.notifyDataSetChanged();
						mVideoListAdapter.notifyDataSetChanged();
					}
				}
			});

			builder.show();
			return true;
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(final AbsListView view,
				int scrollState) {
			// Removing first keeps at most one pending message, so the loop never doubles. When
			// scrolling stops, the refresh runs at once; while scrolling, it is pushed back by one
			// second.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		};
	};
	int mVisibleItem = -1;
	int mTotalItemCount = -2;

	// Periodically refreshes the lists while thumbnails are still loading
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// notifyDataSetChanged makes getView run again, which can set the flag again. So
				// refreshes go on until no visible row shows the default cover.
				if (needUpdate) {
					needUpdate = false;
					mVideoGridViewListAdapter.notifyDataSetChanged();
					mVideoListAdapter.notifyDataSetChanged();
				}
				// Re-posts itself whether or not a refresh happened, polling every 300 ms until
				// removeMessages is called.
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 300);
				break;

			default:
				break;
			}
		};

	};

	public HistoryListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated -- ");
		mVideoGridViewListAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts empty so both getCount calls work before onResume loads the list from the database.
	 */
	List<History> mHistorys = new ArrayList<History>();

	// Converts full-width characters to their half-width equivalents
	public static String ToDBC(String input) {
		// Each char is replaced in place: 12288 becomes 32, and any value between 65280 and 65375
		// (both excluded) drops by 65248, so 65281 becomes 33. All other chars are kept.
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

	/**
	 * One holder type serves both layouts. Grid rows fill only iv, tv, tv_last_position and
	 * tv_video_durition, and leave the other views null.
	 */
	private class VideoHolder {
		ImageView iv;
		TextView tv;
		TextView tv_video_durition;
		TextView tv_publish_time;
		TextView tv_author;
		TextView tv_last_look;
		TextView tv_last_position;
		int position;
	}

}
