package cn.veldanor.video.app.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.ToastShow;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放已下载的视频: 按顺序一段接一段播放本地分段文件<br/>
 * 参数: paths (ArrayList&lt;Path&gt;, url 为分段文件的本地路径), title, video
 */
public class VideoPlayerActivity extends BaseActivity {
	public static final String TAG = VideoPlayerActivity.class.getSimpleName();

	/** 标题显示多久后隐藏 */
	private static final int TITLE_SHOW_TIME = 3000;

	protected VHVideoView vvv_play;
	protected TextView tv_title;
	/** 播放控制条: 返回、暂停/播放、进度 */
	protected VHMediaController mController;

	protected ArrayList<Path> paths;
	protected String title;
	protected Video video;
	/** 当前播放的分段序号（从0开始） */
	protected int index = 0;
	/** 切后台时的播放位置 */
	private long position = 0;

	protected Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.box_activity_video_player);
		vvv_play = (VHVideoView) findViewById(R.id.vvv_play);
		tv_title = (TextView) findViewById(R.id.tv_title);

		paths = getIntent().getParcelableArrayListExtra("paths");
		title = getIntent().getStringExtra("title");
		video = getIntent().getParcelableExtra("video");
		if (title == null)
			title = video != null ? video.getTitle() : "";
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index", 0);
			position = savedInstanceState.getLong("position", 0);
		}
		if (paths == null || paths.isEmpty()) {
			ToastShow.showMessage("没有可以播放的视频");
			finish();
			return;
		}
		if (index < 0 || index >= paths.size())
			index = 0;

		mController = new VHMediaController(this);
		mController.setTitle(title);
		mController.onScreenChanged(false);
		vvv_play.setMediaController(mController);
		vvv_play.setOnCompletionListener(mOnCompletionListener);
		vvv_play.setOnErrorListener(mOnErrorListener);
		if (isPlayable(index)) {
			play(index, position);
			position = 0;
		} else {
			onNotPlayable(index);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
		outState.putLong("position", position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (vvv_play != null && vvv_play.isPlaying()) {
			position = vvv_play.getCurrentPosition();
			vvv_play.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (vvv_play != null && position > 0) {
			vvv_play.start();
			vvv_play.seekTo(position);
			position = 0;
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (vvv_play != null)
			vvv_play.stopPlayback();
		super.onDestroy();
	}

	/**
	 * 播放第 i 段
	 */
	protected void play(int i) {
		play(i, 0);
	}

	private void play(int i, long seek) {
		index = i;
		String file = paths.get(i).getUrl();
		Logger.d(TAG, "播放分段 " + (i + 1) + "/" + paths.size() + " -> " + file);
		showTitle();
		mController.setTitle(tv_title.getText().toString());
		vvv_play.stopPlayback();
		vvv_play.setVideoURI(Uri.fromFile(new File(file)));
		vvv_play.requestFocus();
		vvv_play.start();
		if (seek > 0)
			vvv_play.seekTo(seek);
	}

	/**
	 * 第 i 段能否播放: 分段文件存在
	 */
	protected boolean isPlayable(int i) {
		return new File(paths.get(i).getUrl()).exists();
	}

	/**
	 * 第 i 段不能播放时: 跳过它, 播放后面的分段
	 */
	protected void onNotPlayable(int i) {
		ToastShow.showMessage("第" + (i + 1) + "段视频文件不存在，已跳过");
		index = i;
		playNext();
	}

	/**
	 * 播放下一段, 没有了就结束
	 */
	protected void playNext() {
		int next = index + 1;
		if (next >= paths.size()) {
			finish();
			return;
		}
		if (isPlayable(next)) {
			play(next);
		} else {
			onNotPlayable(next);
		}
	}

	/**
	 * 显示标题（多段时带上段号）, 几秒后隐藏
	 */
	protected void showTitle() {
		showTitle(paths.size() > 1 ? title + " (" + (index + 1) + "/" + paths.size() + ")" : title);
	}

	protected void showTitle(String text) {
		tv_title.setText(text);
		tv_title.setVisibility(View.VISIBLE);
		mHandler.removeCallbacks(mHideTitle);
		mHandler.postDelayed(mHideTitle, TITLE_SHOW_TIME);
	}

	private Runnable mHideTitle = new Runnable() {
		@Override
		public void run() {
			tv_title.setVisibility(View.GONE);
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playNext();
		}
	};

	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.e(TAG, "播放出错 what=" + what + " extra=" + extra);
			ToastShow.showMessage("第" + (index + 1) + "段视频播放出错");
			playNext();
			return true;
		}
	};
}
