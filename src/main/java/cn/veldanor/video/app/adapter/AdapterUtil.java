/*
 * Static helper for list adapters that formats a duration in seconds as clock text.
 */
package cn.veldanor.video.app.adapter;

import java.util.Locale;

/**
 * 列表适配器共用的小工具
 */
public class AdapterUtil {

	private AdapterUtil() {
	}

	/**
	 * 秒数转为时长文字: 不足一小时 "mm:ss", 否则 "h:mm:ss"
	 */
	public static String stringForTime(int seconds) {
		// For example, 3725 gives 1:02:05, and 125 gives 02:05 because hours is 0.
		int second = seconds % 60;
		int minutes = (seconds / 60) % 60;
		int hours = seconds / 3600;

		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, second)
				: String.format(Locale.US, "%02d:%02d", minutes, second);
	}
}
