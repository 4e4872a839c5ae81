/*
 * Adds up file lengths recursively: a directory with files of 100 and 200 bytes plus a subfolder
 * holding 50 bytes gives 350, and an unlistable directory counts as 0.
 */
package cn.veldanor.video.util;

import java.io.File;

/**
 * 文件或文件夹占用的字节数
 */
public class GetFileSize {
	public static long getFileSize(File f) {
		if (!f.isDirectory())
			return f.length();
		long size = 0;
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += getFileSize(files[i]);
		}
		return size;
	}
}
