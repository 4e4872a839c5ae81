/*
 * Shows download tasks in two swipeable lists, one for unfinished and one for finished tasks,
 * switched either by a radio tab row or by swiping the ViewPager. Both lists are rebuilt from the
 * download database by refreshDinfo, which a Handler reruns every second while the activity is
 * resumed and no list or page is moving. A Timer thread recomputes the free-space text every two
 * seconds into sd_space, and the next refresh copies it to the screen. Taps play a video, long
 * taps delete a task after confirmation, and a row's state icon pauses or resumes its download
 * through TaskQue.
 */
package cn.veldanor.video.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.app.adapter.DownloadViewPagerAdapter;
import cn.veldanor.video.app.adapter.MyAdViewListener;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.util.FileUtil;
import cn.veldanor.video.widget.ToastShow;

import com.baidu.mobads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class DownloadActivity extends BaseActivity {

	/**
	 * Message code for the refresh loop; it only has to differ from any other message code sent to
	 * mhandler.
	 */
	final int INV = 10011001;
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INV:
				// Refreshes and then reposts itself, so one INV message keeps a one-second loop
				// alive until removeMessages(INV) stops it in onPause or while scrolling.
				refreshDinfo();
				mhandler.sendEmptyMessageDelayed(INV, 1000);
				break;
			default:
				break;
			}
		}
	};
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tab to page mapping: the downloading tab is page 0 and the downloaded tab page 1,
			// matching the order the lists are added to the pager in onCreate.
			switch (checkedId) {
			case R.id.rb_downloading:
				vp_content.setCurrentItem(0);
				break;
			case R.id.rb_downloaded:
				vp_content.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	ViewPager.OnPageChangeListener mOnpageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// The listener is detached while the tab is checked from code, so the check does not
			// call setCurrentItem back into the pager; it is reattached right after.
			rg_tab.setOnCheckedChangeListener(null);
			if (page == 0) {
				rg_tab.check(R.id.rb_downloading);
			} else {
				rg_tab.check(R.id.rb_downloaded);
			}
			rg_tab.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// SCROLL_STATE_IDLE is 0 in both AbsListView and ViewPager, so this test also matches
			// an idle pager. Refresh is halted during a swipe and restarts at once when the pager
			// settles, so lists are not rebuilt under a moving page.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mhandler.removeMessages(INV);
				mhandler.sendEmptyMessage(INV);
			} else {
				mhandler.removeMessages(INV);
			}
		}
	};
	BaseAdapter mDownloadedAdapter = new BaseAdapter() {

		class ViewHolder {
			TextView tv_title;
			TextView tv_author;
			TextView tv_state;
			TextView tv_type;
			TextView tv_progress;
			ImageView iv_download_state;
			ImageView iv_preview;
			ProgressBar pb_download;
			TextView tv_total_time;
			TextView tv_publish_time;
			int position;
		}

		@Override
		public int getCount() {
			return dedinfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the task; the click handlers read dedinfos directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// View holder pattern: the findViewById lookups run once per inflated row, and
			// recycled rows get their holder back from the view tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(DownloadActivity.this,
						R.layout.box_downloaded_item, null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.iv_preview = (ImageView) convertView
						.findViewById(R.id.iv_preview);
				vh.tv_total_time = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				vh.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Video video = dedinfos.get(position).getVideo();
			vh.position = position;
			VideoDInfo info = dedinfos.get(position);
			vh.tv_title.setText(video.getTitle());
			vh.tv_author.setText(video.getUser() == null ? "" : video.getUser()
					.getName());
			vh.tv_publish_time.setText(video.getPublished());
			// Quality label: TYPE_HIGH shows 高, TYPE_NORM shows 标, and any other type shows 超.
			vh.tv_type.setText(info.getType() == VideoDInfo.TYPE_HIGH ? "高" : info.getType() == VideoDInfo.TYPE_NORM ? "标"
					: "超");
			vh.tv_total_time.setText(stringForTime(video.getDuration()));
			// Finished rows show only the total file size, not a downloaded/total pair.
			vh.tv_progress.setText(FileUtil.showFileSize(info.getVideo_size()));
			// The thumbnail is fetched by video id and thumbnail value, and the returned bitmap is
			// set directly on the preview.
			Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			vh.iv_preview.setImageBitmap(bm);
			return convertView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are skipped because the base observable throws an exception when
			// asked to unregister null.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

	};
	AdapterView.OnItemClickListener mDownloadedClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The hidden header view added in onCreate takes list position 0, so list position 1
			// maps to dedinfos index 0.
			VideoDInfo info = dedinfos.get(position - 1);
			Intent intent = new Intent(DownloadActivity.this, VideoPlayerActivity.class);
			ArrayList<Path> paths = new ArrayList<Path>();
			// content holds each segment's length in seconds, comma-separated; each entry becomes
			// a Path whose file is the segment index counting from 1. For example "300,240" gives
			// a 300 s path for segment 1 and a 240 s path for segment 2. A non-numeric entry makes
			// parseInt throw.
			String[] ss = info.getContent().split(",");
			int index = 1;
			for (String s : ss) {
				Path path = new Path();
				path.setSeconds(Integer.parseInt(s));
				path.setUrl(FileUtil.getFileDownloadPath(info, index++));
				paths.add(path);
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("paths", paths);
			bundle.putString("title", info.getVideo().getTitle());
			bundle.putParcelable("video", info.getVideo());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	BaseAdapter mDownloadingAdapter = new BaseAdapter() {

		class ViewHolder {
			TextView tv_title;
			TextView tv_author;
			TextView tv_state;
			TextView tv_type;
			TextView tv_progress;
			ImageView iv_download_state;
			ImageView iv_preview;
			ProgressBar pb_download;
			TextView tv_total_time;
			TextView tv_publish_time;
			int position;

			/**
			 * Called once per inflated row; the listener reads the holder's position field at
			 * click time, so it follows whatever row getView last bound to this view.
			 */
			void initClick() {
				iv_download_state.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoDInfo info = dinginfos.get(position);
						// Waiting or downloading tasks are paused and any other state is started;
						// the icon swaps at once, and the next one-second refresh redraws the row
						// from the database.
						if (info.getState() == VideoDInfo.WAITING || info.getState() == VideoDInfo.DOWNLOADING) {
							iv_download_state.setImageResource(R.drawable.av_play_light);
							TaskQue.getQue(DownloadActivity.this).pause(info);
						} else {
							iv_download_state
									.setImageResource(R.drawable.av_pause_light);
							TaskQue.getQue(DownloadActivity.this).start(info);
						}
					}
				});
			}
		}

		@Override
		public int getCount() {
			return dinginfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(DownloadActivity.this, R.layout.box_download_item,
						null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_total_time = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				vh.pb_download = (ProgressBar) convertView
						.findViewById(R.id.pb_download);
				// The bar counts thousandths, which lets it move in steps finer than one percent.
				vh.pb_download.setMax(1000);
				vh.iv_download_state = (ImageView) convertView
						.findViewById(R.id.iv_download_state);
				vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				vh.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.initClick();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.position = position;
			VideoDInfo info = dinginfos.get(position);
			Video video = info.getVideo();
			vh.tv_title.setText(video.getTitle());
			vh.tv_author.setText(video.getUser() == null ? "" : video.getUser()
					.getName());
			vh.tv_publish_time.setText(video.getPublished());
			vh.tv_type.setText(info.getType() == VideoDInfo.TYPE_HIGH ? "高" : info.getType() == VideoDInfo.TYPE_NORM ? "标"
					: "超");
			// Per-mille progress: 30 MB downloaded of 120 MB gives 30 * 1000 / 120 = 250, a
			// quarter-full bar.
			vh.pb_download.setProgress((int) (info
					.getDownload_size() * 1000.0f / info.getVideo_size()));
			vh.tv_total_time.setText(stringForTime(video.getDuration()));
			vh.tv_progress.setText(FileUtil.showFileSize(dinginfos
					.get(position).getDownload_size())
					+ "/"
					+ FileUtil.showFileSize(info.getVideo_size()));
			// Each known state sets both the status text (failed, paused, queued, downloading) and
			// the action icon.
			switch (info.getState()) {
			case VideoDInfo.DESTROY:
				vh.tv_state.setText("下载失败");
				vh.iv_download_state.setImageResource(R.drawable.av_pause);
				break;
			case VideoDInfo.PAUSE:
				vh.tv_state.setText("已暂停");
				vh.iv_download_state.setImageResource(R.drawable.av_play_light);
				break;
			case VideoDInfo.WAITING:
				vh.tv_state.setText("排队中");
				vh.iv_download_state.setImageResource(R.drawable.av_pause_light);
				break;
			case VideoDInfo.DOWNLOADING:
				vh.tv_state.setText("下载中");
				vh.iv_download_state.setImageResource(R.drawable.av_pause_light);
				break;
			default:
				break;
			}
			Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			vh.iv_preview.setImageBitmap(bm);
			return convertView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

	};
	AdapterView.OnItemClickListener mDownloadingClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Offset by one for the hidden header, as in the finished list.
			VideoDInfo info = dinginfos.get(position - 1);
			// Playing during download starts only once more than 2 MiB (2,097,152 bytes) are on
			// disk; taps on smaller tasks do nothing.
			if (info.getDownload_size() > 2 * 1024 * 1024) {
				Intent intent = new Intent(DownloadActivity.this,
						PlayerInDowningActivity.class);
				ArrayList<Path> paths = new ArrayList<Path>();
				String[] ss = info.getContent().split(",");
				// sizeContent is read in step with content, so entry i of each describes segment i
				// + 1; sizes must have at least as many entries as content.
				String[] sizes = info.getSizeContent().split(",");
				int index = 1;
				for (int i = 0, len = ss.length; i < len; i++) {
					Path path = new Path();
					path.setSeconds(Integer.parseInt(ss[i]));
					path.setSize(Integer.parseInt(sizes[i]));
					path.setUrl(FileUtil.getFileDownloadPath(info, index++));
					paths.add(path);
				}
				// The task id is passed along with the segment paths and the title.
				intent.putExtra("info_id", info.getId());
				intent.putParcelableArrayListExtra("paths", paths);
				intent.putExtra("title", info.getVideo().getTitle());
				startActivity(intent);
			}
		}
	};
	AdapterView.OnItemLongClickListener mDownloadedLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Offset by one for the hidden header view.
			final VideoDInfo info = dedinfos.get(position - 1);
			AlertDialog.Builder builder;
			// Below API 15 the builder uses the default dialog theme; from API 15 on it passes the
			// holo light theme.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				builder = new AlertDialog.Builder(DownloadActivity.this);
			} else {
				builder = new AlertDialog.Builder(DownloadActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			}
			builder.setTitle("删除任务同时会同时删除下载的文件");
			builder.setMessage("要删除\"" + info.getVideo().getTitle() + "\"吗？");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Nothing else happens unless the database row is deleted; then the task
					// leaves the queue, its files are removed and it leaves the in-memory list
					// right away, before the next refresh.
					if (DBDownloadUtil.delete(info)) {
						TaskQue.getQue(DownloadActivity.this).delete(info);
						ToastShow.showMessage("删除成功");
						FileUtil.delete(info);
						dedinfos.remove(info);
						mDownloadedAdapter.notifyDataSetChanged();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	AdapterView.OnItemLongClickListener mDownloadingLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final VideoDInfo info = dinginfos.get(position - 1);
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				builder = new AlertDialog.Builder(DownloadActivity.this);
			} else {
				builder = new AlertDialog.Builder(DownloadActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			}
			builder.setTitle("删除任务同时会同时删除下载的文件");
			builder.setMessage("要删除\"" + info.getVideo().getTitle() + "\"吗？");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same order as for finished tasks: the database delete must succeed before
					// the queue, the files and the list are touched.
					if (DBDownloadUtil.delete(info)) {
						TaskQue.getQue(DownloadActivity.this).delete(info);
						ToastShow.showMessage("删除成功");
						FileUtil.delete(info);
						dinginfos.remove(info);
						mDownloadingAdapter.notifyDataSetChanged();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			return true;
		}
	};
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The same stop-and-restart of the refresh loop as for pager swipes, applied to drags
			// and flings in either list.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mhandler.removeMessages(INV);
				mhandler.sendEmptyMessage(INV);
			} else {
				mhandler.removeMessages(INV);
			}
		}
	};

	private ViewPager vp_content;
	private RadioGroup rg_tab;
	private TextView tv_space;
	private ListView lv_downloading;
	private ListView lv_downloaded;

	/**
	 * Finished tasks, replaced wholesale by each refreshDinfo and indexed by adapter position.
	 */
	private ArrayList<VideoDInfo> dedinfos = new ArrayList<VideoDInfo>();
	/**
	 * Unfinished tasks, under the same rules as dedinfos.
	 */
	private ArrayList<VideoDInfo> dinginfos = new ArrayList<VideoDInfo>();
	private Timer timer;

	/**
	 * Written by the timer thread and read on the UI thread by refreshDinfo; empty until the first
	 * timer run.
	 */
	private String sd_space = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_download);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		tv_space = (TextView) findViewById(R.id.tv_space);
		vp_content.setOnPageChangeListener(mOnpageChangeListener);
		rg_tab.setOnCheckedChangeListener(mOnCheckedChangeListener);
		lv_downloaded = (ListView) findViewById(R.id.lv_downloaded_videos);
		List<View> views = new ArrayList<View>();
		lv_downloading = (ListView) findViewById(R.id.lv_downloading_videos);
		// Adding order sets the pages: downloading is page 0 and downloaded is page 1.
		views.add(lv_downloading);
		views.add(lv_downloaded);
		// Each list gets an invisible, non-selectable header and footer; the header is why every
		// click handler subtracts one from the position.
		View view = new View(this);
		view.setVisibility(View.GONE);
		lv_downloading.addHeaderView(view, null, false);
		View view2 = new View(this);
		view2.setVisibility(View.GONE);
		lv_downloading.addFooterView(view2, null, false);
		lv_downloading.setAdapter(mDownloadingAdapter);
		lv_downloading.setOnItemLongClickListener(mDownloadingLongClickListener);
		lv_downloading.setOnScrollListener(mOnScrollListener);
		lv_downloading.setOnItemClickListener(mDownloadingClickListener);
		View view3 = new View(this);
		view3.setVisibility(View.GONE);
		lv_downloaded.addHeaderView(view3, null, false);
		View view4 = new View(this);
		view4.setVisibility(View.GONE);
		lv_downloaded.addFooterView(view4, null, false);
		lv_downloaded.setAdapter(mDownloadedAdapter);
		lv_downloaded.setOnItemClickListener(mDownloadedClickListener);
		lv_downloaded.setOnItemLongClickListener(mDownloadedLongClickListener);
		lv_downloaded.setOnScrollListener(mOnScrollListener);
		DownloadViewPagerAdapter adapter = new DownloadViewPagerAdapter(views);
		vp_content.setAdapter(adapter);
		vp_content.setOnPageChangeListener(mOnpageChangeListener);
		// Fills both lists at once; the repeating refresh only starts from onResume, one second
		// later.
		refreshDinfo();
		timer = new Timer();
		// Runs first with no delay and then every 2000 ms on the Timer's own thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				String path = FileUtil.getDownloadPath();
				if (path != null) {
					String space = FileUtil.showFileAvailableSpace(path);
					sd_space = "SD卡剩余内存：" + space;
				} else {
					sd_space = "没有检测到SD卡";
				}
			}
		}, 0, 2000);
		
		//广告
		AdView adview = (AdView) findViewById(R.id.adView);
		adview.setListener(new MyAdViewListener(adview));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pending messages are removed first so a resume never leaves two refresh loops running.
		mhandler.removeMessages(INV);
		mhandler.sendEmptyMessageDelayed(INV, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh loop; the space timer keeps running until onDestroy cancels it.
		mhandler.removeMessages(INV);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Clears and reloads both lists from DBDownloadUtil on the UI thread, shows the latest space
	 * text, then notifies both adapters so visible rows rebind.
	 */
	private void refreshDinfo() {
		dedinfos.clear();
		dinginfos.clear();
		ArrayList<VideoDInfo> infos = DBDownloadUtil.getAllDownloaded();
		dedinfos.addAll(infos);
		ArrayList<VideoDInfo> infos2 = DBDownloadUtil.getAllDownloading();
		dinginfos.addAll(infos2);
		tv_space.setText(sd_space);
		mDownloadedAdapter.notifyDataSetChanged();
		mDownloadingAdapter.notifyDataSetChanged();
	}

	/**
	 * Formats seconds as H:MM:SS at an hour or more, else as MM:SS: 3725 gives 1:02:05 and 125
	 * gives 02:05.
	 */
	private String stringForTime(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
				: String.format("%02d:%02d", minutes, seconds);
	}
}
