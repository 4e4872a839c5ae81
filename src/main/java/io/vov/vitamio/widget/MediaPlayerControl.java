package io.vov.vitamio.widget;

/**
 * What a media controller ({@link IMediaController#setMediaPlayer}) drives: the playback of a video view.
 * Times are in milliseconds.
 */
public interface MediaPlayerControl {
	void start();

	void pause();

	/** The duration, or 0 while it is not known. */
	long getDuration();

	long getCurrentPosition();

	void seekTo(long pos);

	boolean isPlaying();

	/** How much of the media is buffered, 0..100. */
	int getBufferPercentage();
}
