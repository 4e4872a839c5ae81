package cn.veldanor.video.app;

import android.app.Activity;

/**
 * 应用内普通界面的基类
 */
public class BaseActivity extends Activity {
}
