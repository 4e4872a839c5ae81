/*
 * Application subclass that runs when the process starts. It stores itself as the global context,
 * opens the private "config" preferences and copies any saved token and its time into UserInfo.
 * Its static helpers then serve the rest of the app: display metrics and dp conversion, two lazily
 * built placeholder bitmaps, storage paths, and typed preference reads and writes. Every
 * preference helper goes through the field set in onCreate, so none of them may run before the
 * application is created.
 */
package cn.veldanor.video.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.util.FileUtil;

/**
 * 应用全局信息: 配置、屏幕参数、默认图片与路径
 */
public class WorkInfo extends Application {
	public static final String TAG = WorkInfo.class.getSimpleName();

	private static WorkInfo mContext;
	private static SharedPreferences mPreferences;
	private static Bitmap mDefaultCoverBitmap;
	private static Bitmap mDefaultBitmap;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// This must come before the getString call below, which reads through this field.
		mPreferences = getSharedPreferences("config", MODE_PRIVATE);
		// 恢复上次保存的登录
		String token = getString("access_token");
		// getString returns "" for a missing key, so when no token was saved UserInfo keeps its
		// defaults.
		if (!token.equals("")) {
			UserInfo.ACCESS_TOKEN = token;
			UserInfo.ACCESS_TIME = getLong("access_time");
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static DisplayMetrics getMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5 px, while 10 dp gives 15.5, which is truncated to 15.
		return (int) (dp * getMetrics().density + 0.5f);
	}

	/**
	 * Synchronized so that two threads cannot each create a bitmap. The first call builds a 160x90
	 * light grey image, and later calls return that same instance.
	 */
	public static synchronized Bitmap getDefaultCoverBitmap() {
		if (mDefaultCoverBitmap == null) {
			mDefaultCoverBitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
			mDefaultCoverBitmap.eraseColor(0xffd0d0d0);
		}
		return mDefaultCoverBitmap;
	}

	public static synchronized Bitmap getDefaultBitmap() {
		if (mDefaultBitmap == null) {
			mDefaultBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			mDefaultBitmap.eraseColor(0xffc0c0c0);
		}
		return mDefaultBitmap;
	}

	/**
	 * 图片缓存目录
	 */
	public static String getComicsSavePath() {
		return FileUtil.getComicsSavePath();
	}

	/**
	 * 数据库名, 与 InstallTask 安装的解说数据库相同
	 */
	public static String getDatabasePath() {
		return "help.box";
	}

	public static boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public static int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	public static long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}

	public static String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public static void put(String key, boolean value) {
		// commit writes synchronously and returns only after the preference file is saved.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public static void put(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public static void put(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public static void put(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
