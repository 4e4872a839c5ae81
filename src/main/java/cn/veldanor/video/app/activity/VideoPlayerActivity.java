/*
 * Full-screen landscape player that plays a list of local segment files one after another.
 * onCreate sets up a media controller and a completion listener, then starts segment 0. Each
 * completion moves index forward by one through play, and the activity finishes after the last
 * segment. Subclasses override play to decide when a segment may start, and the completion
 * listener relies on the shared index and paths fields.
 */
package cn.veldanor.video.app.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Path;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放已下载的视频: 按顺序一段接一段播放本地分段文件<br/>
 * 参数: paths (ArrayList&lt;Path&gt;, url 为分段文件的本地路径), title
 */
public class VideoPlayerActivity extends BaseActivity {
	protected VHVideoView vvv_play;
	protected ArrayList<Path> paths;
	/** 当前播放的分段序号（从0开始） */
	protected int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.box_activity_video_player);
		vvv_play = (VHVideoView) findViewById(R.id.vvv_play);
		paths = getIntent().getParcelableArrayListExtra("paths");

		VHMediaController controller = new VHMediaController(this);
		controller.setTitle(getIntent().getStringExtra("title"));
		controller.onScreenChanged(false);
		vvv_play.setMediaController(controller);
		// With 3 paths, finishing index 1 plays index 2. Finishing index 2 ends the activity,
		// because 3 is not below 3.
		vvv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放下一段, 没有了就结束
				if (index + 1 < paths.size())
					play(index + 1);
				else
					finish();
			}
		});
		play(0);
	}

	@Override
	protected void onDestroy() {
		// Stops the player so it does not keep playing a file after the activity is destroyed.
		vvv_play.stopPlayback();
		super.onDestroy();
	}

	/**
	 * 播放第 i 段
	 */
	protected void play(int i) {
		// Set before starting so that the completion listener moves on from the segment that is
		// actually playing.
		index = i;
		vvv_play.setVideoURI(Uri.fromFile(new File(paths.get(i).getUrl())));
		vvv_play.start();
	}
}
