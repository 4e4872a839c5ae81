/*
 * Runnable download job that can also be told to stop early.
 */
package cn.veldanor.video.download;

public interface DownloadRunnable extends Runnable {
	public void cancel();
}
