/*
 * A quality and download picker that floats over a video view in its own panel window. Either it
 * is inflated from XML and binds its child views in onFinishInflate, or it is built in code,
 * creating a private window and then inflating its layout in setAnchorView. show() must follow
 * setAnchorView; it adds the window's decor to the window manager, and a handler message hides it
 * after a timeout. Choosing a radio button records the stream type and forwards it to the
 * activity's onPlay. Touches and the back key are relayed to the anchor or close the panel.
 */
package io.vov.vitamio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Path;
import io.vov.vitamio.widget.OnPlayListener.Type;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

public class MiniPlayerPathChoose extends FrameLayout {

	/**
	 * Milliseconds before the panel hides itself when show() is called with no argument.
	 */
	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	private Context mContext;
	private WindowManager.LayoutParams mDecorLayoutParams;
	private boolean mShowing;
	private View mDecor;
	private WindowManager mWindowManager;
	private Window mWindow;
	private View mRoot;
	private View mAnchor;

	/**
	 * Only FADE_OUT is acted on; show() posts it delayed, and it removes the panel through hide().
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
			}
		}
	};
	private int currentPage;
	/**
	 * Segment lists per stream type, filled by setUrls; the adapter reads only the list for mType.
	 */
	HashMap<Type, List<Path>> mPathMap = new HashMap<Type, List<Path>>();
	
	/**
	 * Rows are plain text views built on every call without reusing convertView; position 2 is
	 * labelled with segment number 3, 30dp tall at the current density.
	 */
	BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(mContext);
			tv.setText("第" + (position + 1) + "段");
			tv.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					(int) (30 * WorkInfo.getMetrics().density)));
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// A type with no list registered gives zero rows instead of failing.
			List<Path> paths = mPathMap.get(mType);
			return (paths == null ? 0 : paths.size());
		}
	};
	/**
	 * Stream type the radio group should show; it defaults to GPHD until onChecked or a radio
	 * click changes it.
	 */
	private Type mType = Type.GPHD;
	
	
	/**
	 * XML path: the view itself is the controller root, so onFinishInflate binds the children
	 * found inside it.
	 */
	public MiniPlayerPathChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mContext = context;
	}

	@Override
	public void onFinishInflate() {
		if (mRoot != null)
			initControllerView(mRoot);
	}

	/**
	 * Code path: builds the floating window and its layout params; no children exist until
	 * setAnchorView inflates them.
	 */
	public MiniPlayerPathChoose(Context context) {
		super(context);
		mContext = context;
		initFloatingWindowLayout();
		initFloatingWindow();
	}

	private void initFloatingWindow() {
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Uses the internal PhoneWindow when reflection can reach it, otherwise a dialog's window.
		mWindow = createNewWindow();
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mDecor = mWindow.getDecorView();
		mDecor.setOnTouchListener(mTouchListener);
		// This view becomes the window content, and mDecor is what show() and hide() add to and
		// remove from the window manager.
		mWindow.setContentView(this);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);

		// While the media controller is up, the volume control keys should
		// affect the media stream type
		mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Taking focus lets dispatchKeyEvent receive the back key while the panel is up.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	private void initFloatingWindowLayout() {
		mDecorLayoutParams = new WindowManager.LayoutParams();
		WindowManager.LayoutParams p = mDecorLayoutParams;
		p.gravity = Gravity.TOP;
		p.height = LayoutParams.WRAP_CONTENT;
		p.x = 0;
		p.format = PixelFormat.TRANSLUCENT;
		p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// Touches outside the panel go to the windows behind it.
		p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		p.token = null;
		p.windowAnimations = 0;
	}

	private void updateFloatingWindowLayout() {
		int[] anchorPos = new int[2];
		// The vertical position comes from the anchor's parent, so the anchor must already be
		// attached to a parent.
		ViewGroup anchor = (ViewGroup)mAnchor.getParent();
		anchor.getLocationOnScreen(anchorPos);

		WindowManager.LayoutParams p = mDecorLayoutParams;
		// Leaves 45dp of the anchor uncovered; a 300px anchor at density 2 gives 300 - 90 = 210px
		// of height.
		p.height = (int) (mAnchor.getHeight() - 45 * WorkInfo.getMetrics().density);
		p.x = 0;
		p.y = anchorPos[1];
		// The context must be a VideoDetailActivity; its small-play mode pins the panel to
		// portrait, otherwise landscape.
		if (((VideoDetailActivity)getContext()).isSmallPlay()) {
			p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	/**
	 * Must be called before show(), which does nothing while the anchor is null; each call
	 * discards earlier children and inflates a fresh layout.
	 */
	public void setAnchorView(View view) {
		mAnchor = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflate.inflate(R.layout.box_popup_playpathchoose, null);
		initControllerView(mRoot);
		return mRoot;
	}

	private TextView tv_sys_time;
	private RadioGroup rg_choose;
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
	private ImageView iv_scale;
	private int zoom = VHVideoView.VIDEO_LAYOUT_SCALE;
	private VideoDetailActivity videoDetailActivity;
	private LinearLayout ll_download;
	private ImageView iv_download;

	/**
	 * A non-null record for a quality disables that quality's download button.
	 */
	private VideoDInfo normVideoDInfo;
	private VideoDInfo highVideoDInfo;
	private VideoDInfo supeVideoDInfo;

	private void initControllerView(View v) {
		initRadioGroup(v);
		iv_scale = (ImageView)v.findViewById(R.id.iv_scale);
		iv_scale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between scale and stretch, telling the activity and swapping the icon;
				// the activity set by setOnPlayListener is called without a null check.
				if(zoom == VHVideoView.VIDEO_LAYOUT_SCALE ){
					zoom = VHVideoView.VIDEO_LAYOUT_STRETCH;
					videoDetailActivity.onZoom(zoom);
					iv_scale.setImageResource(R.drawable.av_return_scale_full);
				} else {
					zoom = VHVideoView.VIDEO_LAYOUT_SCALE;
					videoDetailActivity.onZoom(zoom);
					iv_scale.setImageResource(R.drawable.av_scale_full);
				}
			}
		});
		iv_download = (ImageView)v.findViewById(R.id.iv_download);
		iv_download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The download row expands or collapses on each tap; hide() always collapses it.
				if (ll_download.getVisibility() == VISIBLE) {
					ll_download.setVisibility(GONE);
				} else {
					ll_download.setVisibility(VISIBLE);
				}
			}
		});
		ll_download = (LinearLayout) v.findViewById(R.id.ll_download);
		tv_high_download = (TextView) v.findViewById(R.id.tv_high_download);
		tv_norm_download = (TextView) v.findViewById(R.id.tv_norm_download);
		tv_super_download = (TextView) v.findViewById(R.id.tv_super_download);
		// Only disables here and never re-enables; updateDownloadState covers records that change
		// after binding.
		if (highVideoDInfo != null) {
			tv_high_download.setEnabled(false);
		} else {
			tv_high_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mHighDownloadClickListener != null) {
						mHighDownloadClickListener.onClick(v);
					}
				}
			});
		}

		if (normVideoDInfo != null) {
			tv_norm_download.setEnabled(false);
		} else {
			tv_norm_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mNormDownloadClickListener != null) {
						mNormDownloadClickListener.onClick(v);
					}
				}
			});
		}

		if (supeVideoDInfo != null) {
			tv_super_download.setEnabled(false);
		} else {
			tv_super_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mSuperDownloadClickListener != null) {
						mSuperDownloadClickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * 初始化 RadioGroup.
	 * 
	 * @param v
	 */
	private void initRadioGroup(View v) {
		rg_choose = (RadioGroup) v.findViewById(R.id.rg_choose);
		// The listener is kept in a field so checkCurrentTypeButton can detach it and then attach
		// it again.
		rg_choose.setOnCheckedChangeListener(mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_hd:
						mType = Type.MP4HD;
						if(videoDetailActivity != null) {
										videoDetailActivity.onPlay(Type.MP4HD);
						}
						break;
					case R.id.rb_3g:
						mType = Type.GPHD;
						if(videoDetailActivity != null) {
							videoDetailActivity.onPlay(Type.GPHD);
						}
						break;
					case R.id.rb_hd2:
						mType = Type.HD2;
						if(videoDetailActivity != null) {
							videoDetailActivity.onPlay(Type.HD2);
						}
						break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Show the controller on screen. It will go away automatically after sDefaultTimeout
	 * milliseconds of inactivity.
	 */

	public void show() {
		show(sDefaultTimeout);
	}

	private int default_time = 5000;
	private View.OnClickListener mHighDownloadClickListener;
	private View.OnClickListener mNormDownloadClickListener;
	private View.OnClickListener mSuperDownloadClickListener;
	private TextView tv_high_download;
	private TextView tv_norm_download;
	private TextView tv_super_download;

	/**
	 * 按当前类型选中对应的按钮，不触发选择监听。
	 */
	private void checkCurrentTypeButton() {
		// Detaching first keeps a programmatic check from reaching onPlay and restarting playback;
		// NONE matches no case, so the current button stays checked.
		rg_choose.setOnCheckedChangeListener(null);
		switch (mType) {
			case HD2:
				rg_choose.check(R.id.rb_hd2);
				break;
			case MP4HD:
				rg_choose.check(R.id.rb_hd);
				break;
			case GPHD:
				rg_choose.check(R.id.rb_3g);
				break;
		}
		rg_choose.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	public void show(int timeout) {
		// Repeated calls while visible only restart the timer; window placement is recomputed only
		// when the panel first appears.
		if (!mShowing && mAnchor != null) {
			checkCurrentTypeButton();
			updateFloatingWindowLayout();
			mWindowManager.addView(mDecor, mDecorLayoutParams);
			mShowing = true;
		}
		Message msg = mHandler.obtainMessage(FADE_OUT);
		// A timeout of 0 posts nothing and leaves any earlier pending fade-out in place.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		// Child views exist only after setAnchorView, so with no anchor the method returns before
		// touching them.
		if (mAnchor == null)
			return;

		ll_download.setVisibility(GONE);
		
		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				// If the decor is already gone, the exception is logged and the panel is still
				// marked hidden.
				mWindowManager.removeView(mDecor);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		((VHVideoView) mAnchor).showMediaController();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((VHVideoView) mAnchor).toggleMediaControlsVisiblity();
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		((VHVideoView) mAnchor).showMediaController();
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Back closes the panel and is consumed; every other key is reported unhandled and never
		// passed to child views.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hide();
			handled = true;
		}
		return handled;
	}

	public VideoDetailActivity getVideoDetailActivity() {
		return videoDetailActivity;
	}

	/**
	 * Stores the activity that receives onPlay and onZoom; until it is set, radio changes only
	 * update mType.
	 */
	public void setOnPlayListener(VideoDetailActivity videoDetailActivity) {
		this.videoDetailActivity = videoDetailActivity;
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// A press on the decor while the panel is up closes it and still lets the touch
			// continue.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mShowing) {
					hide();
				}
			}
			return false;
		}
	};

	private Window createNewWindow() {
		Window window = null;
		try {
			@SuppressWarnings("rawtypes")
			Class phoneWindowClass = Class.forName("com.android.internal.policy.PhoneWindow");
			@SuppressWarnings("rawtypes")
			Class args[] = new Class[1];
			args[0] = Context.class;
			// Looks up the PhoneWindow constructor that takes a single Context.
			window = (Window) phoneWindowClass.getConstructor(args).newInstance(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			window = new Dialog(mContext).getWindow(); // 系统没有这个类时借用对话框的窗口
		}

		return window;
	}

	public void setUrls(Type type, List<Path> mUrlList) {
		// Replaces any list already held for that type.
		mPathMap.put(type, mUrlList);
	}

	/**
	 * Only the page index is kept.
	 */
	public void setPlay(int currentPage, int size) {
		this.currentPage = currentPage;
	}

	/**
	 * Syncs the radio group to a type chosen elsewhere without calling back into onPlay; needs the
	 * child views to be bound.
	 */
	public void onChecked(Type type) {
		this.mType = type;
		checkCurrentTypeButton();
	}

	public void setOnHighDownloadClickListener(View.OnClickListener onHighDownloadClickListener) {
		mHighDownloadClickListener = onHighDownloadClickListener;
	}

	public void setOnNormDownloadClickListener(View.OnClickListener normDownloadClickListener) {
		this.mNormDownloadClickListener = normDownloadClickListener;
	}

	public void setOnSuperDownloadClickListener(View.OnClickListener superDownloadClickListener) {
		this.mSuperDownloadClickListener = superDownloadClickListener;
	}

	/**
	 * Can run before the views are bound; initControllerView then applies the stored records.
	 */
	public void setVideoDownload(VideoDInfo normVideoDInfo, VideoDInfo highVideoDInfo, VideoDInfo superVideoDInfo) {
		this.normVideoDInfo = normVideoDInfo;
		this.highVideoDInfo = highVideoDInfo;
		this.supeVideoDInfo = superVideoDInfo;
		updateDownloadState();
	}

	private void updateDownloadState() {
		// Views are not bound yet; the records stay stored until initControllerView reads them.
		if (tv_high_download == null) {
			return;
		}
		if (highVideoDInfo != null) {
			tv_high_download.setEnabled(false);
		} else {
			// Unlike initControllerView, this enables the button again when its record is cleared,
			// and it attaches a fresh click listener.
			tv_high_download.setEnabled(true);
			tv_high_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHighDownloadClickListener != null) {
						mHighDownloadClickListener.onClick(v);
					}
				}
			});
		}

		if (normVideoDInfo != null) {
			tv_norm_download.setEnabled(false);
		} else {
			tv_norm_download.setEnabled(true);
			tv_norm_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mNormDownloadClickListener != null) {
						mNormDownloadClickListener.onClick(v);
					}
				}
			});
		}

		if (supeVideoDInfo != null) {
			tv_super_download.setEnabled(false);
		} else {
			tv_super_download.setEnabled(true);
			tv_super_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSuperDownloadClickListener != null) {
						mSuperDownloadClickListener.onClick(v);
					}
				}
			});
		}
	}
}
