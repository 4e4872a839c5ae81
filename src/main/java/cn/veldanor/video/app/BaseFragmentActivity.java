package cn.veldanor.video.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 含有 Fragment 的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * 界面启动参数
	 */
	protected Bundle mBundle;
}
