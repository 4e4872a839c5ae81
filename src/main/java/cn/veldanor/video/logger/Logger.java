/*
 * Wraps android.util.Log behind one static switch: each logging method checks isLog first, so
 * setLog(false) silences all output from this class. Tag and message are concatenated with an
 * empty string, so a null arrives as the text "null" instead of being passed through.
 */
package cn.veldanor.video.logger;

import android.util.Log;

/**
 * 调试用的Logger
 * 
 */
public class Logger {

	private static final String TAG = "Logger";
	
	/**
	 * Shared process-wide by every caller and on by default.
	 */
	private static boolean isLog = true;

	public static void setLog(boolean isLog) {
		Logger.isLog = isLog;
	}

	public static boolean getIsLog() {
		return isLog;
	}

	public static void d(String tag, String msg) {
		if (isLog)
			Log.d(tag + "", msg + "");
	}

	public static void d(String msg) {
		if (isLog)
			Log.d(TAG, msg + "");
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.d(tag + "", msg + "", tr);
	}

	public static void e(Throwable tr) {
		if (isLog)
			Log.e(TAG, "", tr);
	}

	public static void i(String msg) {
		if (isLog)
			Log.i(TAG, msg + "");
	}

	public static void i(String tag, String msg) {
		if (isLog)
			Log.i(tag + "", msg + "");
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.i(tag + "", msg + "", tr);

	}

	public static void e(String tag, String msg) {
		if (isLog)
			Log.e(tag + "", msg + "");
	}

	public static void e(String msg) {
		if (isLog)
			Log.e(TAG, msg + "");
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.e(tag + "", msg + "", tr);
	}

	public static void systemErr(String msg) {
		if (isLog) {
			// Unlike the other methods, a null message is dropped here instead of being logged as
			// "null".
			if (msg!=null) {
				Log.e(TAG, msg + "");
			}
		}
	}
}
