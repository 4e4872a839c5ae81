/*
 * Copies a directory tree file by file, recursing into subdirectories, so downloaded files can be
 * copied to a new folder.
 */
package cn.veldanor.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件夹复制（更换下载目录时搬运已下载的视频）
 */
public class FileCopyUtil {

	private FileCopyUtil() {
	}

	/**
	 * 把 sourceDir 下的全部文件和子目录复制到 targetDir, 目标目录不存在时创建
	 */
	public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
		// The target is created before the source is checked, so even a missing source leaves an
		// empty target directory; a source that is a plain file also lists as null and, since it
		// exists, throws.
		new File(targetDir).mkdirs();
		File[] files = new File(sourceDir).listFiles();
		if (files == null) { // 不存在时没有要搬的, 读不了时报错
			if (new File(sourceDir).exists()) throw new IOException("无法读取目录 " + sourceDir);
			return;
		}
		for (File file : files) {
			File target = new File(targetDir, file.getName());
			if (file.isDirectory()) {
				copyDirectiory(file.getPath(), target.getPath());
			} else {
				copyFile(file, target);
			}
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		// FileOutputStream truncates an existing target, and try-with-resources closes both
		// streams even when a read or write fails; files already copied stay in place.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}
}
