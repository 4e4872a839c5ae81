/*
 * Player operations that the control bar calls, with every time in milliseconds and a duration of
 * 0 meaning unknown.
 */
package io.vov.vitamio.widget;

/**
 * 控制条操作的播放器（VHVideoView）, 时间单位为毫秒
 */
public interface MediaPlayerControl {
	void start();

	void pause();

	/** 时长, 未知时为 0 */
	long getDuration();

	long getCurrentPosition();

	void seekTo(long pos);

	boolean isPlaying();

	/** 已缓冲的百分比 0..100 */
	int getBufferPercentage();
}
