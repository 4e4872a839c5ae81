/*
 * Plays a video while its download task keeps running, reusing the sequential segment player but
 * checking each segment first. A segment plays only once its local file has reached the expected
 * size. Otherwise playback polls once a second while the task is downloading or waiting, and gives
 * up with a message when it is neither.
 */
package cn.veldanor.video.app.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.widget.ToastShow;

import java.io.File;

/**
 * 边下边播: 只播放已经完整下载的分段, 下载任务照常进行<br/>
 * 参数: info_id (下载任务id), paths (带每段的大小), title
 */
public class PlayerInDowningActivity extends VideoPlayerActivity {
	/** 等待下一段下载完成时的检查间隔 */
	private static final int WAIT_TIME = 1000;

	private int info_id;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the parent's onCreate calls play(0), which reaches
		// isDownloading and needs this id.
		info_id = getIntent().getIntExtra("info_id", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending retry so that a delayed play cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 第 i 段下完了就播放; 还没下完时任务在下载就等它, 否则提示后结束
	 */
	@Override
	protected void play(final int i) {
		if (isPlayable(i)) {
			super.play(i);
		} else if (isDownloading()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					play(i);
				}
			}, WAIT_TIME);
		} else {
			// The message differs for the first segment and for later ones; in both cases the
			// activity closes.
			ToastShow.showMessage(i == 0 ? "视频还没有下载好，请稍后再看" : "后面的部分还没有下载，请继续下载后再看");
			finish();
		}
	}

	/**
	 * 第 i 段是否已完整下载
	 */
	private boolean isPlayable(int i) {
		Path path = paths.get(i);
		// Compares the file length with the declared size. A 5000-byte file with size 5000 is
		// playable, but 4999 bytes is not. A missing file has length 0.
		return new File(path.getUrl()).length() >= path.getSize();
	}

	/**
	 * 下载任务是否还在进行（下载中或排队中）
	 */
	private boolean isDownloading() {
		VideoDInfo info = TaskQue.getQue(this).getVideoDInfoForVideo(info_id);
		return info != null
				&& (info.getState() == VideoDInfo.DOWNLOADING || info.getState() == VideoDInfo.WAITING);
	}
}
