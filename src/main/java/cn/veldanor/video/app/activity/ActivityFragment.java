/*
 * Activity that hosts a single list fragment. It reads its launch extras into the inherited
 * mBundle, picks the user-list fragment when type is "videos_user" and the plain video list
 * otherwise, and passes the same bundle to that fragment as its arguments.
 */
package cn.veldanor.video.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.veldanor.video.app.BaseFragmentActivity;
import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.app.fragment.VideosUserFragment;
import cn.veldanor.video.lol.R;

/**
 * 单独显示一个视频列表的界面（关注的作者、作者的专辑等）<br/>
 * 参数 type 为 "videos_user" 时显示 VideosUserFragment, 否则 VideosFragment;
 * 启动参数（message, result, title, user）原样作为 fragment 的参数
 */
public class ActivityFragment extends BaseFragmentActivity {
	public static final String TAG = ActivityFragment.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_fragment);
		mBundle = getIntent().getExtras();
		Fragment fragment;
		// Calling equals on the constant means a missing type does not throw; it just selects the
		// plain video list.
		if ("videos_user".equals(mBundle.getString("type"))) {
			fragment = new VideosUserFragment();
		} else {
			fragment = new VideosFragment();
		}
		fragment.setArguments(mBundle);
		// Uses replace rather than add, so when the activity is recreated a second fragment is not
		// stacked into fl_content.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, fragment).commit();
	}
}
