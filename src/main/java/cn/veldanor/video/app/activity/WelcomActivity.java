/*
 * Splash screen that picks one of two layouts at random, applies remote config values from
 * MobclickAgent, and runs an InstallTask before moving on to MainActivity. The task reports back
 * through mHandler with INSTALL_FINISH, which calls gotoMainActivity. A configurable welcome
 * banner is shown from a disk cache, or downloaded in the background for a later start, and can
 * open WebActivity when tapped. The goUrl and finish flags, both locked on iv_bg, make
 * MainActivity wait until the task has finished and any web page opened from the banner has
 * returned.
 */
package cn.veldanor.video.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.task.InstallTask;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.util.FileUtil;
import cn.veldanor.video.util.NetState;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

/**
 * 启动画面
 * 
 */
public class WelcomActivity extends BaseActivity {
	public static final String TAG = WelcomActivity.class.getSimpleName();

	private ImageView iv_bg;
	TextView tv_load_0, tv_load_1;
	TextView tv_load_first;
	TextView tv_load_2;

	TextView tv_load_dota;

	TextView tv_load_dota2;

	private int state;

	InstallTask mInstallTask;

	String[] ss = { ".", ". .", ". . .", ". . . .", ". . . . .",
			". . . . . ." };

	int i = 0;

	int install_state = 0;

	String firstLoading = "首次使用，初始化可能会比较慢哦~";

	String commendMsg[] = { "正在初始化分类信息", "正在初始化播放引擎", "正在获取最新视频" };

	/**
	 * Created on the UI thread during construction, so messages from InstallTask are handled
	 * there. Recording INSTALL_FINISH in install_state stops onDestroy from cancelling a task that
	 * has already completed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case InstallTask.INSTALL_FINISH:
				install_state = InstallTask.INSTALL_FINISH;
				gotoMainActivity(msg);
				break;
			}

		};
	};
	private final int LOAD0 = 110;
	private final int LOAD1 = 111;
	private final int START = 112;
	private final int GO = 113;

	/**
	 * goUrl is true while WebActivity, opened from the banner, is in front; finish is true once
	 * installation is done. Both are read and written only inside synchronized (iv_bg).
	 */
	private boolean goUrl = false;
	private boolean finish = false;

	NetState.INetCallBack mNetCallBack = new NetState.INetCallBack() {

		@Override
		public void onNoneNet() {
			mHandler.sendEmptyMessageDelayed(START, 500);
			mHandler.sendEmptyMessageDelayed(GO, 1000);
		}

		@Override
		public void onConfirm() {
		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each launch has about an even chance of either layout, so both layouts must contain
		// iv_bg.
		if (Math.random() > 0.5) {
			setContentView(R.layout.box_activity_welcome);
		} else {
			setContentView(R.layout.box_activity_welcome1);
		}

		String dota2_videos_id = MobclickAgent.getConfigParams(this, "dota2_videos_id");
		String dota_videos_id = MobclickAgent.getConfigParams(this, "dota_videos_id");
		String lol_videos_id = MobclickAgent.getConfigParams(this, "lol_videos_id");
		
		// A remote value replaces the UserInfo default only when it is non-null and non-empty, so
		// a missing parameter keeps the built-in id.
		if (dota2_videos_id != null && !dota2_videos_id.equals("")) {
			UserInfo.dota2_videos_id = dota2_videos_id;
		}

		if (dota_videos_id != null && !dota_videos_id.equals("")) {
			UserInfo.dota_videos_id = dota_videos_id;
		}

		if (lol_videos_id != null && !lol_videos_id.equals("")) {
			UserInfo.lol_videos_id = lol_videos_id;
		}
		
		iv_bg = (ImageView) findViewById(R.id.iv_bg);

		final String url = MobclickAgent.getConfigParams(this, "welcome_url");

		String open = MobclickAgent.getConfigParams(this, "welcome_open");

		final String welcome_url_link = MobclickAgent.getConfigParams(this,
				"welcome_url_link");
		
		String welcome_url_link_open = MobclickAgent.getConfigParams(this,
				"welcome_url_link_open");

		// The banner is used only when welcome_open is exactly "true" and welcome_url is
		// non-empty.
		if (open.equals("true") && !url.equals("")) {
			Bitmap bm = null;
			try {
				// The cache path is derived from "welcome" and the url; if the file is absent or
				// cannot be decoded, bm stays null and the download branch runs.
				String savePath = BitmapLoaderUtil.getCoverImageSavePath(
						"welcome", url);
				bm = BitmapFactory.decodeFile(savePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bm != null) {
					iv_bg.setImageBitmap(bm);
				} else {
					// not cached yet: download it for the next start
					new Thread() {
						public void run() {
							String savePath = BitmapLoaderUtil
									.getCoverImageSavePath("welcome", url);
							BitmapLoaderUtil.loadAndSaveBitmap(savePath, url);
						};
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The banner becomes clickable only when welcome_url_link_open is exactly "true".
			if (welcome_url_link_open.equals("true"))
				iv_bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting goUrl under the same lock as gotoMainActivity means an install
						// finishing while the web page is open only sets finish and does not start
						// MainActivity over it.
						synchronized (iv_bg) {
							goUrl = true;
							Intent intent = new Intent(WelcomActivity.this,
									WebActivity.class);
							intent.putExtra("url", welcome_url_link);
							startActivityForResult(intent, 100);
						}
					}
				});
		}

		mHandler.sendEmptyMessage(LOAD0);

		// The task gets mHandler so it can post INSTALL_FINISH back to this activity.
		mInstallTask = new InstallTask(mHandler, this);
		mInstallTask.execute(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(START);
		mHandler.removeMessages(LOAD0);
		mHandler.removeMessages(LOAD1);
		// Only a task that has not yet reported INSTALL_FINISH is cancelled.
		if (install_state != InstallTask.INSTALL_FINISH) {
			mInstallTask.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity clears goUrl, whatever the request code. If installation finished
		// while the page was open, for example task done, then user returns, MainActivity is
		// started now.
		synchronized (iv_bg) {
			goUrl = false;
			if (finish) {
				gotoMainActivity(null);
			}
		}
	}

	/**
	 * msg is never read, so onActivityResult passes null. FileUtil and ToastShow are initialised
	 * with this context before MainActivity starts.
	 */
	protected void gotoMainActivity(Message msg) {
		FileUtil.INIT(this);
		ToastShow.INIT(this);

		synchronized (iv_bg) {
			finish = true;
			if (!goUrl) {
				Intent intent = new Intent(WelcomActivity.this,
						MainActivity.class);
				MobclickAgent.setDebugMode(false);
				startActivity(intent);
				finish();
			}
		}

	}
}
