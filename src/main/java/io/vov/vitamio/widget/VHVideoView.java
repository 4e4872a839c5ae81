package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * The player view: a SurfaceView that plays one video with an {@link MediaPlayer} and shows a
 * {@link VHMediaController} over itself. A touch on it shows or hides the controller.
 *
 * <p>{@link #setVideoURI(Uri)} opens and prepares the video; {@link #start()} and {@link #seekTo(long)}
 * may be called before it is prepared: they are applied once it is.
 */
public class VHVideoView extends SurfaceView implements MediaPlayerControl {
	private static final String TAG = "VHVideoView";

	/** Video layouts for {@link #setVideoLayout(int, float)} (the values Vitamio's VideoView uses). */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	/** Fit inside the view, keeping the aspect ratio. */
	public static final int VIDEO_LAYOUT_SCALE = 1;
	/** Fill the view. */
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	/** Cover the view, keeping the aspect ratio (the overflow is cut off by the parent). */
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/** Where playback starts once prepared (a seek asked before that). */
	private long mSeekWhenPrepared;
	private int mBufferPercentage;
	/** Applied to each player this view opens (when set; else the player's own defaults). */
	private int mVideoQuality;
	private boolean mVideoQualitySet;
	private long mBufferSize;
	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private float mAspectRatio;

	private VHMediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VHVideoView(Context context) {
		super(context);
		init();
	}

	public VHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VHVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(mSurfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// ---- the video

	/** Opens uri (a URL, a file: URI or a path) and prepares it; any previous video is released. */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null)
			return;
		releasePlayer();
		MediaPlayer player = new MediaPlayer(getContext());
		mMediaPlayer = player;
		mBufferPercentage = 0;
		player.setOnPreparedListener(mPreparedListener);
		player.setOnCompletionListener(mCompletionListener);
		player.setOnBufferingUpdateListener(mBufferingUpdateListener);
		player.setOnErrorListener(mErrorListener);
		player.setOnInfoListener(mInfoListener);
		try {
			player.setDataSource(mUri.toString());
		} catch (IOException e) {
			Log.w(TAG, "cannot open " + mUri, e);
			mErrorListener.onError(player, 1, 0); // 1: MEDIA_ERROR_UNKNOWN
			return;
		}
		if (mSurfaceHolder != null)
			player.setDisplay(mSurfaceHolder);
		if (mVideoQualitySet)
			player.setVideoQuality(mVideoQuality);
		if (mBufferSize > 0)
			player.setBufferSize(mBufferSize);
		player.setScreenOnWhilePlaying(true);
		player.prepareAsync();
		mCurrentState = STATE_PREPARING;
		attachMediaController();
	}

	/** Stops and releases the player; {@link #resume()} opens the same video again. */
	public void stopPlayback() {
		releasePlayer();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/** Opens the current video again if its player was released by {@link #stopPlayback()}; otherwise nothing to do. */
	public void resume() {
		if (mMediaPlayer == null && mUri != null)
			openVideo();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
		mVideoQualitySet = true;
		if (mMediaPlayer != null)
			mMediaPlayer.setVideoQuality(quality);
	}

	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
		if (mMediaPlayer != null)
			mMediaPlayer.setBufferSize(bufSize);
	}

	// ---- MediaPlayerControl

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/** The playback position; before the video is prepared, the position it will start at. */
	@Override
	public long getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public long getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mMediaPlayer != null ? mBufferPercentage : 0;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	// ---- listeners

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp != mMediaPlayer)
				return;
			mCurrentState = STATE_PREPARED;
			if (mSeekWhenPrepared != 0)
				seekTo(mSeekWhenPrepared);
			if (mMediaController != null)
				mMediaController.setEnabled(true);
			requestLayout();
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mp);
			if (mp == mMediaPlayer && mTargetState == STATE_PLAYING && !mp.isPlaying())
				start();
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != mMediaPlayer)
				return;
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp);
			if (mMediaController != null && mp == mMediaPlayer)
				mMediaController.show();
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mp != mMediaPlayer)
				return;
			mBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp != mMediaPlayer)
				return true;
			Log.d(TAG, "error " + what + "," + extra + " playing " + mUri);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null)
				mMediaController.hide();
			return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
		}
	};

	private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (mp != mMediaPlayer)
				return true;
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	// ---- the surface

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(null);
			hidMediaController();
		}
	};

	// ---- video layout

	/**
	 * Sets how the video fills the view: {@link #VIDEO_LAYOUT_ORIGIN}, {@link #VIDEO_LAYOUT_SCALE},
	 * {@link #VIDEO_LAYOUT_STRETCH} or {@link #VIDEO_LAYOUT_ZOOM}; aspectRatio is width/height, or 0 for
	 * the video's own (when the video size is not known the view fills the space it is given).
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		requestLayout();
		invalidate();
	}

	/** Lays the video out again (after the view's space changed, e.g. on rotation). */
	public void refreshVideoLayout() {
		setVideoLayout(mVideoLayout, mAspectRatio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int videoWidth = mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getVideoWidth() : 0;
		int videoHeight = mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getVideoHeight() : 0;
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		float ratio = mAspectRatio > 0 ? mAspectRatio
				: (videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0);
		if (ratio > 0 && width > 0 && height > 0 && mVideoLayout != VIDEO_LAYOUT_STRETCH) {
			if (mVideoLayout == VIDEO_LAYOUT_ORIGIN && videoWidth > 0 && videoWidth <= width
					&& videoHeight <= height) {
				width = videoWidth;
				height = videoHeight;
			} else {
				boolean wider = (float) width / height > ratio;
				// fit (SCALE, ORIGIN too large) shrinks the long side; cover (ZOOM) grows the short one
				if (wider == (mVideoLayout == VIDEO_LAYOUT_ZOOM))
					height = Math.round(width / ratio);
				else
					width = Math.round(height * ratio);
			}
		}
		setMeasuredDimension(width, height);
	}

	// ---- the controller

	public void setMediaController(VHMediaController controller) {
		if (mMediaController != null && mMediaController != controller)
			mMediaController.hide();
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaController == null)
			return;
		mMediaController.setMediaPlayer(this);
		mMediaController.setAnchorView(this);
		mMediaController.setEnabled(isInPlaybackState());
	}

	public void showMediaController() {
		if (mMediaController != null)
			mMediaController.show();
	}

	public void hidMediaController() {
		if (mMediaController != null)
			mMediaController.hide();
	}

	public void toggleMediaControlsVisiblity() {
		if (mMediaController == null)
			return;
		if (mMediaController.isShowing())
			mMediaController.hide();
		else
			mMediaController.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			toggleMediaControlsVisiblity();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
