/*
 * Builds a video control bar in code as two strips, one at the top and one at the bottom, and
 * inserts it into the anchor view's parent just after the anchor so it covers the video. A handler
 * on the main looper carries two messages. FADE_OUT hides the bar once the timeout passes.
 * SHOW_PROGRESS refreshes the seek bar and the time labels from the MediaPlayerControl and
 * reschedules itself while the bar shows, the player plays and no drag is under way. The seek bar
 * runs on a fixed scale of 0..1000 that maps onto the duration in both directions. The definition
 * and screen buttons appear only when the play listener is a VideoDetailActivity. The definition
 * picker is created lazily and dropped whenever the anchor or the listener changes. Call
 * setAnchorView before show(), because show() returns quietly while there is no parent to join.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.adapter.AdapterUtil;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.VolumAndBrightnessPopupWindow;
import io.vov.vitamio.widget.OnPlayListener.Type;


/**
 * 盖在 VHVideoView 上的播放控制条: 上面返回、标题、音量、亮度, 下面暂停/播放、进度、清晰度、全屏<br/>
 * 清晰度按钮打开 MiniPlayerPathChoose（清晰度、缩放、下载）, 由 VideoDetailActivity 处理<br/>
 * 控制条放在锚点视图的父视图里, 几秒不动就隐藏; 界面用代码生成, 不需要布局文件
 */
public class VHMediaController extends IMediaController {
	/**
	 * Milliseconds before the bar hides itself; each tap, click or seek release restarts it.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int BAR_HEIGHT_DP = 45;
	/**
	 * Resolution of the seek bar, so one step is a thousandth of the duration; for a 90 s video
	 * each step is 90 ms.
	 */
	private static final int SEEK_MAX = 1000;

	private MediaPlayerControl mPlayer;
	private View mAnchor;
	private boolean mShowing;
	private boolean mDragging;
	/**
	 * True in small-screen mode; the screen button asks the activity for the opposite mode.
	 */
	private boolean mSmall = true;
	private String mTitle;
	private OnPlayListener mOnPlayListener;
	/**
	 * Never null: it starts as NONE and setDefinition maps null to NONE, which keeps the switch in
	 * definitionLabel from failing on null.
	 */
	private Type mDefinition = Type.NONE;

	private TextView mTitleView;
	private ImageButton mPauseButton;
	private TextView mCurrentTime;
	private SeekBar mProgress;
	private TextView mEndTime;
	private TextView mDefinitionButton;
	private TextView mScreenButton;
	private MiniPlayerPathChoose mPathChoose;

	/**
	 * Bound to the main looper, so hide() and the view updates run on the UI thread whichever
	 * thread posts the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					// setProgress returns 0 when there is no player or while dragging, and the
					// reschedule test below stops the loop in those cases anyway.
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

	private void initControllerView() {
		Context context = getContext();
		int barHeight = WorkInfo.dpToPx(BAR_HEIGHT_DP);
		// Starts GONE to match mShowing being false; only show() makes the bar visible.
		setVisibility(GONE);

		LinearLayout top = bar(context);
		TextView back = textButton(context, "返回");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can go back; with any other context the tap does
				// nothing.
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
		// Left empty here; onScreenChanged sets the label below.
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

		// Must run after both buttons exist. It sets the initial label to full screen, and
		// updateButtons hides both optional buttons because no listener is set yet.
		onScreenChanged(true);
		updateButtons();
	}

	private LinearLayout bar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// ARGB with alpha 0x99, so the bars are translucent black over the video.
		bar.setBackgroundColor(0x99000000);
		bar.setClickable(true); // 点在控制条上不算点在视频上
		return bar;
	}

	private TextView textButton(Context context, String text) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(WorkInfo.dpToPx(10), 0, WorkInfo.dpToPx(10), 0);
		return button;
	}

	/** 打开音量或亮度调节窗的按钮 */
	private TextView popupButton(Context context, String text, final VolumAndBrightnessPopupWindow.Type type) {
		TextView button = textButton(context, text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is anchored on the video view; without an anchor the tap only extends
				// the bar's timeout.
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
		text.setPadding(WorkInfo.dpToPx(4), 0, WorkInfo.dpToPx(4), 0);
		text.setText(AdapterUtil.stringForTime(0));
		return text;
	}

	/** 设置锚点视图, 控制条加到它的父视图里、盖在它上面 */
	@Override
	public void setAnchorView(View view) {
		// For the same anchor it skips detaching and keeps the picker, but still reattaches below
		// in case the anchor has moved to another parent.
		if (view != mAnchor) {
			if (getParent() instanceof ViewGroup)
				((ViewGroup) getParent()).removeView(this);
			hidePathChoose();
			mPathChoose = null; // 属于旧的锚点, 打开时重新生成
			mAnchor = view;
		}
		attachToAnchor();
		updateButtons();
	}

	private void attachToAnchor() {
		if (mAnchor == null)
			return;
		ViewParent parent = mAnchor.getParent();
		// Returns when the anchor is not yet in a ViewGroup or the bar is already there; show()
		// calls this again, so an anchor added to the layout later is still picked up.
		if (!(parent instanceof ViewGroup) || getParent() == parent)
			return;
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		ViewGroup group = (ViewGroup) parent;
		ViewGroup.LayoutParams lp;
		// In a RelativeLayout, MATCH_PARENT alone would fill the whole parent, so the four align
		// rules pin the bar to the anchor's edges. These rules need an id, so without one the bar
		// falls back to filling the parent.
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
		// Index + 1 places the bar right after the anchor in drawing order, so it draws over the
		// video.
		group.addView(this, group.indexOfChild(mAnchor) + 1, lp);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// Brings the icon in line with the new player's state.
		updatePausePlay();
	}

	/** 显示几秒 */
	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** 显示, timeout 毫秒后隐藏（0 表示一直显示到 hide()） */
	public void show(int timeout) {
		attachToAnchor();
		if (getParent() == null)
			return; // 锚点还不在界面里
		if (!mShowing) {
			mShowing = true;
			setVisibility(VISIBLE);
		}
		updatePausePlay();
		// Removing before sending keeps a single progress loop alive, so repeated show() calls
		// don't stack ticks.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		// A timeout of 0 posts no FADE_OUT, so the bar stays until hide(); the drag instead uses
		// one hour.
		if (timeout != 0)
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void hide() {
		// Clearing both messages stops the progress loop and any pending fade, even when the bar
		// is already hidden.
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

	public void setTitle(String title) {
		mTitle = title;
		mTitleView.setText(title);
	}

	/** 正在播放的视频, 没设标题时显示它的标题 */
	public void setmVideo(Video video) {
		// An explicit title wins; once setTitle is given a non-null value, video titles are
		// ignored until setTitle(null).
		if (mTitle == null && video != null)
			mTitleView.setText(video.getTitle());
	}

	/** 小屏或全屏, 全屏按钮切换到另一种 */
	public void onScreenChanged(boolean small) {
		mSmall = small;
		// The label names the action on offer, not the current mode.
		mScreenButton.setText(small ? "全屏" : "小屏");
	}

	/** 切换清晰度的界面; 只有 VideoDetailActivity 才显示清晰度和全屏按钮 */
	public void setOnPlayListener(OnPlayListener listener) {
		mOnPlayListener = listener;
		// The old picker belongs to the previous listener, so it is closed and dropped and
		// getPathChoose rebuilds it; updateButtons then re-evaluates which buttons show.
		hidePathChoose();
		mPathChoose = null;
		updateButtons();
	}

	/** 正在播放的清晰度: 显示在按钮上, 选择窗里选中并关闭 */
	public void setDefinition(Type type) {
		mDefinition = type == null ? Type.NONE : type;
		mDefinitionButton.setText(definitionLabel(mDefinition));
		// Only a real definition is marked in the picker; NONE leaves its selection alone. The
		// picker then closes because a choice has been made.
		if (mPathChoose != null && mDefinition != Type.NONE)
			mPathChoose.onChecked(mDefinition);
		hidePathChoose();
	}

	private VideoDetailActivity detailActivity() {
		return mOnPlayListener instanceof VideoDetailActivity ? (VideoDetailActivity) mOnPlayListener : null;
	}

	private boolean canChoose() {
		// The picker needs both the detail activity as its listener and a VHVideoView anchor to
		// float over.
		return detailActivity() != null && mAnchor instanceof VHVideoView;
	}

	private void updateButtons() {
		mDefinitionButton.setVisibility(canChoose() ? VISIBLE : GONE);
		mScreenButton.setVisibility(detailActivity() != null ? VISIBLE : GONE);
	}

	/** 清晰度选择窗（浮在视频上）, 界面给它设置下载按钮的监听 */
	public MiniPlayerPathChoose getPathChoose() {
		// Built at most once per anchor and listener. It returns null while canChoose() is false,
		// so callers must check.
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
			// Marks the current definition before showing, so the picker matches the button label.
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

	private void doPauseResume() {
		if (mPlayer == null)
			return;
		// Toggles on the player's current state, then refreshes the icon to the new one.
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
		// While dragging, the user owns the thumb, so a tick doesn't overwrite it.
		if (mPlayer == null || mDragging)
			return 0;
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (duration > 0) {
			// The multiplication happens in long before the division: 30000 ms of 120000 gives
			// 1000 * 30000 / 120000 = 250. The result stays within 0..1000 while position ≤
			// duration.
			mProgress.setProgress((int) (SEEK_MAX * position / duration));
			// Passes whole seconds, with the fraction truncated: 125900 ms becomes 125.
			mEndTime.setText(AdapterUtil.stringForTime((int) (duration / 1000)));
		} else {
			mProgress.setProgress(0);
			mEndTime.setText("--:--");
		}
		mProgress.setEnabled(isEnabled() && duration > 0);
		// Scales the buffer percentage to the bar's range: 45 % becomes 450.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_MAX / 100);
		mCurrentTime.setText(AdapterUtil.stringForTime((int) (position / 1000)));
		updatePausePlay();
		return position;
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the bar up during the drag; onStopTrackingTouch restores
			// the normal 3 s.
			show(3600000);
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// The ticks' own setProgress calls also land here with fromUser false; skipping them
			// avoids a seek on every refresh.
			if (!fromUser || mPlayer == null)
				return;
			long duration = mPlayer.getDuration();
			if (duration <= 0)
				return;
			// Maps back to milliseconds: 250 of a 120000 ms duration gives 30000. Seeking happens
			// on every move of the drag, not only on release.
			long position = duration * progress / SEEK_MAX;
			mPlayer.seekTo(position);
			mCurrentTime.setText(AdapterUtil.stringForTime((int) (position / 1000)));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show(DEFAULT_TIMEOUT);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent runs before any child handles the touch, so taps on the bar's own
		// buttons also extend the timeout.
		if (mShowing && ev.getAction() == MotionEvent.ACTION_DOWN)
			show(DEFAULT_TIMEOUT); // 正在用, 多显示一会
		return super.dispatchTouchEvent(ev);
	}

	/** 点在视频区域（不是控制条）上时隐藏 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only touches that no clickable bar or button consumed reach here. Consuming ACTION_DOWN
		// makes this view the target of the whole gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
