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
		File source = new File(sourceDir);
		File target = new File(targetDir);
		if (!source.isDirectory()) {
			throw new IOException("不是目录: " + sourceDir);
		}
		source = source.getCanonicalFile();
		target = target.getCanonicalFile();
		// 同一个目录不用复制（否则会把文件写空）
		if (source.equals(target))
			return;
		copyDirectiory(source, target, target);
	}

	private static void copyDirectiory(File source, File target, File root) throws IOException {
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("无法创建目录: " + target.getAbsolutePath());
		}
		File[] files = source.listFiles();
		if (files == null) {
			throw new IOException("无法读取目录: " + source.getAbsolutePath());
		}
		for (File file : files) {
			// 目标目录在源目录之内时跳过它, 免得无限复制
			if (file.equals(root))
				continue;
			File dest = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDirectiory(file, dest, root);
			} else {
				copyFile(file, dest);
			}
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		target.setLastModified(source.lastModified());
	}
}
