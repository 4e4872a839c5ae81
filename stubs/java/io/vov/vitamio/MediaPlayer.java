/* Stand-in for the native Vitamio player (not available here): a player without a decoder. Preparing opens its data source on a thread of its own, as a player does: an http address through HttpURLConnection, else a local file (a path or a file: URI). It takes the duration from what it reads: the sum of an m3u8 playlist's #EXTINF, or a first line "seconds=N" such as the Youku stand-in puts at the start of each segment (else 0, unknown); a source it cannot read goes to OnErrorListener instead of OnPreparedListener. Playback is a clock that runs with SystemClock.uptimeMillis() while playing and completes when it reaches a known duration. */
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int VIDEOQUALITY_HIGH = 16;

	/** onError "what": unspecified error (as in Vitamio / android.media.MediaPlayer). */
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	/** onError "extra": the data source could not be read (as android.media.MediaPlayer.MEDIA_ERROR_IO). */
	private static final int MEDIA_ERROR_IO = -1004;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnErrorListener mOnErrorListener;

	private String mPath;
	private long mDuration;
	private boolean mPrepared;
	private boolean mPlaying;
	private boolean mReleased;
	/** Playback position at mStartedAt (or the frozen position when not playing). */
	private long mPosition;
	/** uptimeMillis when the clock last (re)started. */
	private long mStartedAt;

	private SurfaceHolder mSurfaceHolder;
	private boolean mScreenOnWhilePlaying;

	private final Runnable mCompletionTask = new Runnable() {
		@Override
		public void run() {
			onEndReached();
		}
	};

	public MediaPlayer(Context context) {
	}

	/** Records the data source: a local path, a file: URI or an http address. */
	public void setDataSource(String path) throws IOException {
		mPath = path;
	}

	/** Reads the data source on another thread, then calls OnPrepared and OnBufferingUpdate(100), or OnError, on the main thread. */
	public void prepareAsync() {
		final String path = mPath;
		new Thread() {
			@Override
			public void run() {
				final long duration = durationOf(path);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPrepareDone(duration);
					}
				});
			}
		}.start();
	}

	private void onPrepareDone(long duration) {
		if (mReleased)
			return;
		if (duration < 0) {
			if (mOnErrorListener != null)
				mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
			return;
		}
		mDuration = duration;
		mPrepared = true;
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);
		if (!mReleased && mOnBufferingUpdateListener != null)
			mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
	}

	public void start() {
		if (mPlaying)
			return;
		if (mDuration > 0 && mPosition >= mDuration)
			mPosition = 0; // starting again after the end plays from the beginning
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		updateScreenOn();
	}

	public void pause() {
		if (!mPlaying)
			return;
		mPosition = getCurrentPosition();
		mPlaying = false;
		mHandler.removeCallbacks(mCompletionTask);
		updateScreenOn();
	}

	public void seekTo(long msec) {
		mPosition = mDuration > 0 ? Math.min(msec, mDuration) : msec;
		if (mPlaying) {
			mStartedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** The duration in ms read from the data source; 0 when unknown or not prepared. */
	public long getDuration() {
		return mPrepared ? mDuration : 0;
	}

	public long getCurrentPosition() {
		if (!mPrepared)
			return 0;
		long position = mPosition;
		if (mPlaying)
			position += SystemClock.uptimeMillis() - mStartedAt;
		return mDuration > 0 ? Math.min(position, mDuration) : position;
	}

	/** Always 0: without a decoder the video size is never known. */
	public int getVideoWidth() {
		return 0;
	}

	/** Always 0: without a decoder the video size is never known. */
	public int getVideoHeight() {
		return 0;
	}

	/** Records the surface holder; nothing is drawn on it, but it is kept on while playing if asked. */
	public void setDisplay(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		updateScreenOn();
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mScreenOnWhilePlaying = screenOn;
		updateScreenOn();
	}

	/** Nothing to tune without a decoder. */
	public void setVideoQuality(int quality) {
	}

	/** Nothing to tune without a decoder. */
	public void setBufferSize(long bufSize) {
	}

	public void release() {
		mHandler.removeCallbacks(mCompletionTask);
		mPlaying = false;
		updateScreenOn();
		mPrepared = false;
		mReleased = true;
		mSurfaceHolder = null;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/** Never called back here: the stand-in never buffers, so there is no info to report. */
	public void setOnInfoListener(OnInfoListener listener) {
	}

	private void scheduleCompletion() {
		mHandler.removeCallbacks(mCompletionTask);
		if (mPlaying && mDuration > 0)
			mHandler.postAtTime(mCompletionTask, mStartedAt + (mDuration - mPosition));
	}

	private void onEndReached() {
		if (!mPlaying)
			return;
		mPosition = mDuration;
		mPlaying = false;
		updateScreenOn();
		if (mOnCompletionListener != null)
			mOnCompletionListener.onCompletion(this);
	}

	private void updateScreenOn() {
		if (mSurfaceHolder != null)
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mPlaying);
	}

	/**
	 * Milliseconds read off a data source: the #EXTINF of an m3u8 playlist added up, or the "seconds=N"
	 * of its first line; 0 when it tells neither, -1 when it cannot be read.
	 */
	private static long durationOf(String path) {
		try {
			InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(Uri.parse(path).getPath());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			try {
				String line = reader.readLine();
				if (line != null && line.startsWith("seconds="))
					return Math.round(Double.parseDouble(line.substring("seconds=".length())) * 1000);
				if (!"#EXTM3U".equals(line))
					return 0;
				double seconds = 0;
				while ((line = reader.readLine()) != null)
					if (line.startsWith("#EXTINF:"))
						seconds += Double.parseDouble(line.substring("#EXTINF:".length(), line.indexOf(',')));
				return Math.round(seconds * 1000);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return -1;
		}
	}
}
