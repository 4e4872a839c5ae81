/*
 * Runnable that downloads one video segment into its local file, resuming from the bytes already
 * on disk with an HTTP Range request. It reports to the listener with onStart first, then at most
 * one of onFinished or onError, and nothing more once cancelled. Every chunk read is also reported
 * to the owning VideoDInfo.
 */
package cn.veldanor.video.download;

import cn.veldanor.video.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个视频分段, 已有的部分用 Range 续传
 */
public class UnitDownload implements Runnable {
	public interface OnDownloadListener {
		public void onStart(VideoPathItem downloadItem);

		public void onFinished(VideoPathItem downloadItem, long downloadTotalSize);

		public void onError(VideoPathItem downloadItem);
	}

	private VideoPathItem item;
	private OnDownloadListener listener;
	/**
	 * volatile so that a cancel from another thread is seen by the read loop.
	 */
	private volatile boolean canceled = false;

	public UnitDownload(VideoPathItem item, OnDownloadListener listener) {
		this.item = item;
		this.listener = listener;
	}

	public void cancel() {
		canceled = true;
	}

	@Override
	public void run() {
		VideoDInfo info = item.getmVideoDInfo();
		File file = new File(FileUtil.getFileDownloadPath(info, item));
		file.getParentFile().mkdirs();
		long done = file.length();
		long size = item.getPath().getSize();
		listener.onStart(item);
		// Applies only when the expected size is known: a file that already holds size bytes is
		// reported finished without any request.
		if (size > 0 && done >= size) {
			listener.onFinished(item, done);
			return;
		}
		HttpURLConnection connection = null;
		FileOutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(item.getPath().getUrl()).openConnection();
			if (done > 0)
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			// Any status other than 206 means the whole file is coming back. The count then
			// restarts at zero and the file below is opened to overwrite rather than append.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				done = 0;
			InputStream in = connection.getInputStream();
			out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int n;
			while (!canceled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				info.onDownload(n);
			}
			out.close();
			in.close();
			// A short stream, such as 900 of 1000 bytes, is reported as an error. A size of 0 or
			// less always counts as finished.
			if (!canceled && done < size)
				listener.onError(item); // 连接提前断开
			else if (!canceled)
				listener.onFinished(item, done);
		} catch (Exception e) {
			e.printStackTrace();
			if (!canceled)
				listener.onError(item);
		} finally {
			try {
				if (out != null)
					out.close(); // 中途出错时也关闭文件
			} catch (Exception e) {
			}
			if (connection != null)
				connection.disconnect(); // 连同输入流一起关闭
		}
	}
}
