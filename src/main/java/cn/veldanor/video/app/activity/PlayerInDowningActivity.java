package cn.veldanor.video.app.activity;

import android.os.Bundle;

import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.download.VideoPathItem;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.widget.ToastShow;

import java.io.File;

/**
 * 边下边播: 只播放已经完整下载的分段, 下载任务照常进行<br/>
 * 参数: info_id (下载任务id), paths, title
 */
public class PlayerInDowningActivity extends VideoPlayerActivity {
	public static final String TAG = PlayerInDowningActivity.class.getSimpleName();

	/** 等待下一段下载完成时的检查间隔 */
	private static final int WAIT_TIME = 1000;

	private int info_id;
	/** 正在等待下载完成的分段, -1 表示没有在等 */
	private int waiting = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		info_id = getIntent().getIntExtra("info_id", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mWaitNext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到前台时继续等下一段
		if (waiting >= 0) {
			mHandler.removeCallbacks(mWaitNext);
			mHandler.post(mWaitNext);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mWaitNext);
		super.onDestroy();
	}

	/**
	 * 下载任务（在下载队列里按id查找, 可能为空）
	 */
	private VideoDInfo getInfo() {
		return TaskQue.getQue(this).getVideoDInfoForVideo(info_id);
	}

	/**
	 * 第 i 段是否已完整下载
	 */
	@Override
	protected boolean isPlayable(int i) {
		Path path = paths.get(i);
		File file = new File(path.getUrl());
		if (!file.exists())
			return false;
		// 大小已知: 文件够大就是下完了
		if (path.getSize() > 0 && file.length() >= path.getSize())
			return true;
		VideoDInfo info = getInfo();
		if (info != null) {
			if (info.getState() == VideoDInfo.DOWNLOADFINISHED)
				return true;
			for (VideoPathItem item : info.getmChapterTasks()) {
				if (item.getPath() != null && item.getPath().getId() == i + 1)
					return item.getState() == VideoPathItem.DOWNLOADFINISHED;
			}
		}
		// 分段按顺序下载: 后一段已开始, 这一段就下完了
		return i + 1 < paths.size() && new File(paths.get(i + 1).getUrl()).exists();
	}

	/**
	 * 第 i 段还没下完: 任务在下载就等它, 否则提示后结束
	 */
	@Override
	protected void onNotPlayable(int i) {
		index = i;
		if (isDownloading()) {
			waiting = i;
			showTitle("后面的部分正在下载，请稍候…");
			mHandler.removeCallbacks(mWaitNext);
			mHandler.postDelayed(mWaitNext, WAIT_TIME);
		} else {
			ToastShow.showMessage(i == 0 ? "视频还没有下载好，请稍后再看" : "后面的部分还没有下载，请继续下载后再看");
			finish();
		}
	}

	/**
	 * 下载任务是否还在进行（下载中或排队中）
	 */
	private boolean isDownloading() {
		VideoDInfo info = getInfo();
		return info != null
				&& (info.getState() == VideoDInfo.DOWNLOADING || info.getState() == VideoDInfo.WAITING);
	}

	private Runnable mWaitNext = new Runnable() {
		@Override
		public void run() {
			if (waiting < 0 || isFinishing())
				return;
			int i = waiting;
			if (isPlayable(i)) {
				waiting = -1;
				play(i);
			} else {
				onNotPlayable(i);
			}
		}
	};
}
