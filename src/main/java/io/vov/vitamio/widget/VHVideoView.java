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
 * 播放视频的 SurfaceView: 用 MediaPlayer 播放, 控制条 VHMediaController 盖在上面, 点一下显示/隐藏控制条<br/>
 * 准备好之前调用的 start、seekTo 在准备好后生效
 */
public class VHVideoView extends SurfaceView implements MediaPlayerControl {
	private static final String TAG = "VHVideoView";

	/** 画面缩放: 保持比例放进视图 */
	public static final int VIDEO_LAYOUT_SCALE = 1;
	/** 画面缩放: 拉伸铺满视图 */
	public static final int VIDEO_LAYOUT_STRETCH = 2;

	/**
	 * isInPlaybackState() treats every state except ERROR, IDLE and PREPARING as ready, so a new
	 * state counts as playable unless it is added to that check.
	 */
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
	/**
	 * mTargetState is what the caller asked for; it can run ahead of mCurrentState, and onPrepared
	 * uses it to start playback that was asked for too early.
	 */
	private int mTargetState = STATE_IDLE;
	/** 准备好后跳到的位置 */
	private long mSeekWhenPrepared;
	private int mBufferPercentage;
	private int mVideoQuality;
	/**
	 * This flag tells "never set" apart from a chosen quality of 0, so openVideo only passes on a
	 * quality the caller actually chose.
	 */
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

	public VHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered here so the holder is known whichever comes first: if the surface already
		// exists, openVideo attaches it; if not, surfaceCreated does.
		getHolder().addCallback(mSurfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** 打开并准备 uri（网址、file: 地址或路径）, 先释放之前的视频 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new video starts from 0. resume() goes straight to openVideo, so a seek made while
		// stopped still applies when it reopens.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null)
			return;
		// Every callback checks mp != mMediaPlayer, so late events from the released player are
		// dropped.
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
			// This only works because mMediaPlayer was set to player above; otherwise the error
			// listener would ignore it. The state becomes ERROR and the caller's listener is told.
			mErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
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
		// The controller is enabled only in a playback state, so it stays disabled while
		// preparing; onPrepared enables it.
		attachMediaController();
	}

	/** 停止并释放播放器, resume() 可重新打开 */
	public void stopPlayback() {
		releasePlayer();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/** 播放器已释放时重新打开当前视频 */
	public void resume() {
		if (mMediaPlayer == null && mUri != null)
			openVideo();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			// mTargetState is left alone here; only stopPlayback also clears it.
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

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// Recorded even when not yet prepared, so onPrepared starts playback then.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// Setting the target to PAUSED keeps an earlier start() from auto-starting when
		// preparation finishes.
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Only the last seek before preparation is kept. 0 means none is pending.
			mSeekWhenPrepared = msec;
		}
	}

	/** 播放位置; 准备好之前为将要开始的位置 */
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
		// Reset to 0 each time openVideo creates a player.
		return mMediaPlayer != null ? mBufferPercentage : 0;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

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
			// Ignores events from a player that has since been released or replaced.
			if (mp != mMediaPlayer)
				return;
			mCurrentState = STATE_PREPARED;
			// State is PREPARED by now, so seekTo goes straight to the player and clears the
			// pending value.
			if (mSeekWhenPrepared != 0)
				seekTo(mSeekWhenPrepared);
			if (mMediaController != null)
				mMediaController.setEnabled(true);
			requestLayout();
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mp);
			// mMediaPlayer is checked again because the caller's listener may have opened another
			// video or stopped playback.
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
			// The target changes too, so a later preparation does not restart on its own.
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
			// Returns false when no caller listener is set or the listener declines it.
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
			// Without a surface the controller is hidden too; surfaceCreated attaches the new
			// holder again.
			hidMediaController();
		}
	};

	/**
	 * 画面缩放: VIDEO_LAYOUT_SCALE 或 VIDEO_LAYOUT_STRETCH; aspectRatio 为 0 时按视频本身的比例
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		requestLayout();
		invalidate();
	}

	/** 视图大小变了（如转屏）后重新排版画面 */
	public void refreshVideoLayout() {
		setVideoLayout(mVideoLayout, mAspectRatio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before preparation both sizes are 0, so getDefaultSize falls back to the size the parent
		// offers.
		int videoWidth = isInPlaybackState() ? mMediaPlayer.getVideoWidth() : 0;
		int videoHeight = isInPlaybackState() ? mMediaPlayer.getVideoHeight() : 0;
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (mAspectRatio > 0) { // 指定的比例代替视频本身的比例
			// For example, a ratio of 16:9 (1.7778) becomes 1778 x 1000. Only the proportion
			// matters below.
			videoWidth = Math.round(1000 * mAspectRatio);
			videoHeight = 1000;
		}
		// 保持比例: 缩短多出来的一边; 比例未知时铺满
		if (mVideoLayout == VIDEO_LAYOUT_SCALE && videoWidth > 0 && videoHeight > 0) {
			// Cross-multiplying compares the two aspect ratios without division. For a 1080 x 1920
			// view and a 1280 x 720 video, 777600 < 2457600, so the height becomes 1080 * 720 /
			// 1280 = 607.
			if (width * videoHeight > height * videoWidth)
				width = height * videoWidth / videoHeight;
			else
				height = width * videoHeight / videoWidth;
		}
		setMeasuredDimension(width, height);
	}

	public void setMediaController(VHMediaController controller) {
		// The old controller is hidden before it is replaced; setting the same controller again
		// leaves it showing.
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
		// Only ACTION_DOWN toggles the controller. Without a controller, touches go to the default
		// handling.
		if (mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			toggleMediaControlsVisiblity();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
