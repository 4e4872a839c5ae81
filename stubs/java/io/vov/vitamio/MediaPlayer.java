/* Stand-in for the native Vitamio player (not available here): a player without a decoder. It draws nothing and reads no media; it prepares asynchronously on the main thread, keeps a playback clock that runs with SystemClock.uptimeMillis() while playing, takes the duration from a "seconds=N" query parameter of the data source (else 0, unknown), reports 100% buffered once prepared, completes when the clock reaches a known duration, and reports an error for a local file that does not exist. */
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int VIDEOQUALITY_HIGH = 16;

	/** onError "what": unspecified error (as in Vitamio / android.media.MediaPlayer). */
	private static final int MEDIA_ERROR_UNKNOWN = 1;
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
	private OnInfoListener mOnInfoListener;

	private String mPath;
	private long mDuration;
	private boolean mPreparing;
	private boolean mPrepared;
	private boolean mPlaying;
	private boolean mReleased;
	/** Playback position at {@link #mStartedAt} (or the frozen position when not playing). */
	private long mPosition;
	/** uptimeMillis when the clock last (re)started. */
	private long mStartedAt;

	private SurfaceHolder mSurfaceHolder;
	private boolean mScreenOnWhilePlaying;
	/** Recorded only: there is no decoder or network stream for them to tune. */
	@SuppressWarnings("unused")
	private int mVideoQuality;
	@SuppressWarnings("unused")
	private long mBufferSize;

	private final Runnable mPrepareTask = new Runnable() {
		@Override
		public void run() {
			onPrepareDone();
		}
	};

	private final Runnable mCompletionTask = new Runnable() {
		@Override
		public void run() {
			onEndReached();
		}
	};

	public MediaPlayer(Context context) {
	}

	/** Records the data source: a local path, a file: URI or a URL. Its duration is its "seconds=" query parameter, if any. */
	public void setDataSource(String path) throws IOException {
		checkNotReleased();
		if (path == null)
			throw new IllegalArgumentException("path is null");
		if (mPath != null)
			throw new IllegalStateException("data source already set");
		mPath = path;
		mDuration = durationOf(path);
	}

	/** Prepares later on the main thread: OnError for a missing local file, else OnPrepared then OnBufferingUpdate(100). */
	public void prepareAsync() {
		checkNotReleased();
		if (mPath == null)
			throw new IllegalStateException("prepareAsync() before setDataSource()");
		if (mPreparing || mPrepared)
			throw new IllegalStateException("already prepared or preparing");
		mPreparing = true;
		mHandler.post(mPrepareTask);
	}

	private void onPrepareDone() {
		mPreparing = false;
		File file = localFile(mPath);
		if (file != null && !file.isFile()) {
			OnErrorListener listener = mOnErrorListener;
			if (listener != null)
				listener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
			return;
		}
		mPrepared = true;
		mPosition = 0;
		OnPreparedListener prepared = mOnPreparedListener;
		if (prepared != null)
			prepared.onPrepared(this);
		OnBufferingUpdateListener buffering = mOnBufferingUpdateListener;
		if (mPrepared && !mReleased && buffering != null)
			buffering.onBufferingUpdate(this, 100);
	}

	public void start() {
		checkPrepared("start()");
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
		checkPrepared("seekTo()");
		long position = Math.max(0, msec);
		if (mDuration > 0)
			position = Math.min(position, mDuration);
		mPosition = position;
		if (mPlaying) {
			mStartedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** The duration in ms from the data source's "seconds=" parameter; 0 when unknown or not prepared. */
	public long getDuration() {
		return mPrepared ? mDuration : 0;
	}

	public long getCurrentPosition() {
		if (!mPrepared)
			return 0;
		long position = mPosition;
		if (mPlaying)
			position += SystemClock.uptimeMillis() - mStartedAt;
		if (mDuration > 0)
			position = Math.min(position, mDuration);
		return position;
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

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setBufferSize(long bufSize) {
		mBufferSize = bufSize;
	}

	public void release() {
		mHandler.removeCallbacks(mPrepareTask);
		mHandler.removeCallbacks(mCompletionTask);
		mPlaying = false;
		updateScreenOn();
		mPreparing = false;
		mPrepared = false;
		mReleased = true;
		mSurfaceHolder = null;
		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnBufferingUpdateListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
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
		mOnInfoListener = listener;
	}

	private void scheduleCompletion() {
		mHandler.removeCallbacks(mCompletionTask);
		if (mPlaying && mDuration > 0)
			mHandler.postAtTime(mCompletionTask, mStartedAt + (mDuration - mPosition));
	}

	private void onEndReached() {
		if (!mPlaying)
			return;
		if (getCurrentPosition() < mDuration) {
			scheduleCompletion();
			return;
		}
		mPosition = mDuration;
		mPlaying = false;
		updateScreenOn();
		OnCompletionListener listener = mOnCompletionListener;
		if (listener != null)
			listener.onCompletion(this);
	}

	private void updateScreenOn() {
		if (mSurfaceHolder != null)
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mPlaying);
	}

	private void checkNotReleased() {
		if (mReleased)
			throw new IllegalStateException("player released");
	}

	private void checkPrepared(String call) {
		checkNotReleased();
		if (!mPrepared)
			throw new IllegalStateException(call + " called before the player is prepared");
	}

	/** The local file a data source names (plain path or file: URI), or null for a URL of another scheme. */
	private static File localFile(String path) {
		Uri uri = Uri.parse(path);
		String scheme = uri.getScheme();
		if (scheme == null) {
			File file = new File(path);
			int query = path.indexOf('?');
			if (!file.exists() && query >= 0)
				file = new File(path.substring(0, query));
			return file;
		}
		if ("file".equalsIgnoreCase(scheme))
			return uri.getPath() == null ? new File("") : new File(uri.getPath());
		return null;
	}

	/** Milliseconds from the "seconds=N" query parameter of a data source, or 0 when it has none. */
	private static long durationOf(String path) {
		int start = path.indexOf('?');
		if (start < 0)
			return 0;
		int end = path.indexOf('#', start);
		String query = path.substring(start + 1, end < 0 ? path.length() : end);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "seconds".equals(pair.substring(0, eq))) {
				try {
					double seconds = Double.parseDouble(Uri.decode(pair.substring(eq + 1)));
					if (seconds > 0 && !Double.isInfinite(seconds))
						return Math.round(seconds * 1000);
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
