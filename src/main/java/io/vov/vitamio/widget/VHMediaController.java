package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.VolumAndBrightnessPopupWindow;
import io.vov.vitamio.widget.OnPlayListener.Type;

import java.util.Locale;

/**
 * The controls shown over a {@link VHVideoView}: a top bar (back, title) and a bottom bar (play/pause,
 * position, seek bar, duration, definition, full screen). The definition button opens the project's
 * definition chooser {@link MiniPlayerPathChoose} (definition, zoom, download), which reports to the
 * {@link VideoDetailActivity} given as OnPlayListener.
 *
 * <p>The controller puts itself over its anchor view, in the anchor's parent, when it is first shown;
 * it hides itself after a few seconds without use. Its views are made in code, so it needs no layout.
 */
public class VHMediaController extends IMediaController {
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int BAR_HEIGHT_DP = 45;
	private static final int SEEK_MAX = 1000;

	private MediaPlayerControl mPlayer;
	private View mAnchor;
	private boolean mShowing;
	private boolean mDragging;
	private boolean mSmall = true;
	private String mTitle;
	private OnPlayListener mOnPlayListener;
	private Type mDefinition = Type.NONE;

	private TextView mTitleView;
	private ImageButton mPauseButton;
	private TextView mCurrentTime;
	private SeekBar mProgress;
	private TextView mEndTime;
	private TextView mDefinitionButton;
	private TextView mScreenButton;
	private MiniPlayerPathChoose mPathChoose;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					long pos = setProgress();
					if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying())
						sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
					break;
			}
		}
	};

	public VHMediaController(Context context) {
		super(context);
		initControllerView();
	}

	public VHMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControllerView();
	}

	private void initControllerView() {
		Context context = getContext();
		int barHeight = dp(BAR_HEIGHT_DP);
		setVisibility(GONE);

		LinearLayout top = bar(context);
		TextView back = textButton(context, "返回");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity)
					((Activity) getContext()).onBackPressed();
			}
		});
		top.addView(back, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		top.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		top.addView(popupButton(context, "音量", VolumAndBrightnessPopupWindow.Type.volum),
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		top.addView(popupButton(context, "亮度", VolumAndBrightnessPopupWindow.Type.brightness),
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

		LinearLayout bottom = bar(context);
		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(Color.TRANSPARENT);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show(DEFAULT_TIMEOUT);
			}
		});
		bottom.addView(mPauseButton, new LinearLayout.LayoutParams(barHeight, LayoutParams.MATCH_PARENT));
		mCurrentTime = timeText(context);
		bottom.addView(mCurrentTime);
		mProgress = new SeekBar(context);
		mProgress.setMax(SEEK_MAX);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		bottom.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mEndTime = timeText(context);
		bottom.addView(mEndTime);
		mDefinitionButton = textButton(context, definitionLabel(mDefinition));
		mDefinitionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePathChoose();
			}
		});
		bottom.addView(mDefinitionButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mScreenButton = textButton(context, "");
		mScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoDetailActivity activity = detailActivity();
				if (activity != null)
					activity.gotoSmallPlay(!mSmall);
			}
		});
		bottom.addView(mScreenButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

		onScreenChanged(true);
		updateButtons();
	}

	private LinearLayout bar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		bar.setClickable(true); // a touch on a bar is not a touch on the video
		return bar;
	}

	private TextView textButton(Context context, String text) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(dp(10), 0, dp(10), 0);
		return button;
	}

	/** A button that opens the volume or brightness popup over the video. */
	private TextView popupButton(Context context, String text, final VolumAndBrightnessPopupWindow.Type type) {
		TextView button = textButton(context, text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAnchor != null)
					VolumAndBrightnessPopupWindow.Show(mAnchor, type);
				show(DEFAULT_TIMEOUT);
			}
		});
		return button;
	}

	private TextView timeText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(dp(4), 0, dp(4), 0);
		text.setText(stringForTime(0));
		return text;
	}

	private int dp(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	// ---- IMediaController

	/** Sets the view the controls are shown over; the controller is added to that view's parent, above it. */
	@Override
	public void setAnchorView(View view) {
		if (view != mAnchor) {
			if (getParent() instanceof ViewGroup)
				((ViewGroup) getParent()).removeView(this);
			hidePathChoose();
			mPathChoose = null; // it belongs to the old anchor: made again when opened
			mAnchor = view;
		}
		attachToAnchor();
		updateButtons();
	}

	private void attachToAnchor() {
		if (mAnchor == null)
			return;
		ViewParent parent = mAnchor.getParent();
		if (!(parent instanceof ViewGroup) || getParent() == parent)
			return;
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		ViewGroup group = (ViewGroup) parent;
		ViewGroup.LayoutParams lp;
		if (group instanceof RelativeLayout && mAnchor.getId() != View.NO_ID) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.ALIGN_LEFT, mAnchor.getId());
			rlp.addRule(RelativeLayout.ALIGN_TOP, mAnchor.getId());
			rlp.addRule(RelativeLayout.ALIGN_RIGHT, mAnchor.getId());
			rlp.addRule(RelativeLayout.ALIGN_BOTTOM, mAnchor.getId());
			lp = rlp;
		} else {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		group.addView(this, group.indexOfChild(mAnchor) + 1, lp);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/** Shows the controls for a few seconds. */
	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls, hiding them after timeout ms (0: until {@link #hide()}). */
	public void show(int timeout) {
		attachToAnchor();
		if (getParent() == null)
			return; // no anchor in a layout yet: nowhere to show
		if (!mShowing) {
			mShowing = true;
			setVisibility(VISIBLE);
		}
		updatePausePlay();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0)
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void hide() {
		mHandler.removeMessages(FADE_OUT);
		mHandler.removeMessages(SHOW_PROGRESS);
		hidePathChoose();
		if (mShowing) {
			setVisibility(GONE);
			mShowing = false;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mPauseButton != null)
			mPauseButton.setEnabled(enabled);
		if (mProgress != null)
			mProgress.setEnabled(enabled && mPlayer != null && mPlayer.getDuration() > 0);
	}

	// ---- what the activity sets

	public void setTitle(String title) {
		mTitle = title;
		mTitleView.setText(title);
	}

	/** The video being played; its title is shown when no title was set. */
	public void setmVideo(Video video) {
		if (mTitle == null && video != null)
			mTitleView.setText(video.getTitle());
	}

	/** Small (in the page) or full screen: the screen button switches to the other. */
	public void onScreenChanged(boolean small) {
		mSmall = small;
		mScreenButton.setText(small ? "全屏" : "小屏");
	}

	/**
	 * Who plays the definitions. The definition chooser and the screen button need it to be the
	 * {@link VideoDetailActivity} (the chooser calls its onPlay(Type) and onZoom(int)); otherwise they are hidden.
	 */
	public void setOnPlayListener(OnPlayListener listener) {
		mOnPlayListener = listener;
		hidePathChoose();
		mPathChoose = null;
		updateButtons();
	}

	/** The definition now playing: shown on the definition button and checked in the chooser, which closes. */
	public void setDefinition(Type type) {
		mDefinition = type == null ? Type.NONE : type;
		mDefinitionButton.setText(definitionLabel(mDefinition));
		if (mPathChoose != null && mDefinition != Type.NONE)
			mPathChoose.onChecked(mDefinition);
		hidePathChoose();
	}

	// ---- definition chooser

	private VideoDetailActivity detailActivity() {
		return mOnPlayListener instanceof VideoDetailActivity ? (VideoDetailActivity) mOnPlayListener : null;
	}

	private boolean canChoose() {
		return detailActivity() != null && mAnchor instanceof VHVideoView;
	}

	private void updateButtons() {
		mDefinitionButton.setVisibility(canChoose() ? VISIBLE : GONE);
		mScreenButton.setVisibility(detailActivity() != null ? VISIBLE : GONE);
	}

	/**
	 * The definition chooser, in its own floating window over the video; the activity hands it the
	 * download buttons' listeners.
	 */
	public MiniPlayerPathChoose getPathChoose() {
		if (mPathChoose == null && canChoose()) {
			mPathChoose = new MiniPlayerPathChoose(getContext());
			mPathChoose.setOnPlayListener(detailActivity());
			mPathChoose.setAnchorView(mAnchor);
		}
		return mPathChoose;
	}

	private void togglePathChoose() {
		if (getPathChoose() == null)
			return;
		if (mPathChoose.isShowing()) {
			mPathChoose.hide();
		} else {
			mPathChoose.onChecked(mDefinition);
			mPathChoose.show();
		}
		show(DEFAULT_TIMEOUT);
	}

	private void hidePathChoose() {
		if (mPathChoose != null)
			mPathChoose.hide();
	}

	private static String definitionLabel(Type type) {
		switch (type) {
			case GPHD:
				return "普清";
			case MP4HD:
				return "高清";
			case HD2:
				return "超清";
			default:
				return "清晰度";
		}
	}

	// ---- playback

	private void doPauseResume() {
		if (mPlayer == null)
			return;
		if (mPlayer.isPlaying())
			mPlayer.pause();
		else
			mPlayer.start();
		updatePausePlay();
	}

	private void updatePausePlay() {
		if (mPauseButton == null)
			return;
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private long setProgress() {
		if (mPlayer == null || mDragging)
			return 0;
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (duration > 0) {
			mProgress.setProgress((int) (SEEK_MAX * position / duration));
			mEndTime.setText(stringForTime(duration));
		} else {
			mProgress.setProgress(0);
			mEndTime.setText("--:--");
		}
		mProgress.setEnabled(isEnabled() && duration > 0);
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_MAX / 100);
		mCurrentTime.setText(stringForTime(position));
		updatePausePlay();
		return position;
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			show(3600000);
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (!fromUser || mPlayer == null)
				return;
			long duration = mPlayer.getDuration();
			if (duration <= 0)
				return;
			long position = duration * progress / SEEK_MAX;
			mPlayer.seekTo(position);
			mCurrentTime.setText(stringForTime(position));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show(DEFAULT_TIMEOUT);
		}
	};

	private static String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	// ---- touches

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mShowing && ev.getAction() == MotionEvent.ACTION_DOWN)
			show(DEFAULT_TIMEOUT); // in use: stay a while longer
		return super.dispatchTouchEvent(ev);
	}

	/** A touch on the video area (not on a bar or the chooser) hides the controls, as a touch on the video shows them. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
