/*
 * Small popup laid over the right end of an anchor view, which closes by itself 5000 ms after it
 * was last shown or after a touch ends. The PopupWindow is static and shared. getInstance and Show
 * reuse the current instance while the popup's content was inflated with the same context, and
 * build a new one otherwise. OnPlayListener is stored so a chosen Type and playback position can
 * be reported.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.lol.R;

/**
 * 选择播放路径的控件
 */
public class MiniPlayerHdESP
{
	public static final String TAG = MiniPlayerHdESP.class.getSimpleName();
	private static MiniPlayerHdESP mPopupWindow = null;
	/**
	 * Because this is static, each new instance replaces the popup seen by every earlier instance.
	 */
	private static PopupWindow mPopup;
	private int default_time = 5000;
	private OnPlayListener mOnPlayListener;
	private int mW;
	public enum Type
	{
		hd2,
		hd,
		mp4
	}

	/**
	 * Message 1 dismisses the popup, and show and the touch listener schedule or cancel it. The
	 * Handler is bound to the looper of the thread that creates the instance.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				mPopup.dismiss();
				break;
			}
		}
	};

	public MiniPlayerHdESP(Context context)
	{
		View v = View.inflate(context, R.layout.box_playpath_item_choose, null);
		mPopup = new PopupWindow(context);
		mPopup.setContentView(v);
		
		
		// 60 dp in pixels, for example 120 px at density 2.
		mW = (int) (60 * WorkInfo.getMetrics().density);
		
		mPopup.setWidth(mW);
		// Placeholder height only; show replaces it with the anchor's height.
		mPopup.setHeight(250);
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(false);
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		initView(v);
	}

	private void initView(View v)
	{
	}

	/**
	 * 选择
	 */
	public void choose(Type type)
	{
		
	}

	/**
	 * Cancels the pending auto-dismiss while a finger is down and starts a fresh countdown when it
	 * lifts. It returns false so the touch still reaches the view.
	 */
	OnTouchListener mOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mHandler.removeMessages(1);
				break;
			case MotionEvent.ACTION_UP:
				mHandler.sendEmptyMessageDelayed(1, default_time);
				break;
			}
			return false;
		}
	};

	public static MiniPlayerHdESP getInstance(Context context)
	{
		// Comparing contexts rebuilds the popup when the caller's context differs from the one its
		// content was inflated with.
		if (mPopupWindow == null || mPopup.getContentView().getContext() != context)
		{
			mPopupWindow = new MiniPlayerHdESP(context);
		}
		return mPopupWindow;
	}

	public static MiniPlayerHdESP Show(Context context, View v)
	{
		if (mPopupWindow == null || mPopup.getContentView().getContext() != context)
		{
			mPopupWindow = new MiniPlayerHdESP(context);
		}
		mPopupWindow.show(v);
		return mPopupWindow;
	}

	private void show(View v)
	{
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, default_time);

		// When the popup is already showing, only its countdown is restarted.
		if (!mPopup.isShowing())
		{
			int w = v.getWidth();
			int h = v.getHeight();
			mPopup.setHeight(h);
			// These offsets put the popup's right edge on the anchor's right edge and move it up
			// by the anchor's height, so it covers the anchor. For a 300x80 anchor and mW of 120,
			// x is 180 and y is -80.
			mPopup.showAsDropDown(v, w-mW, -h);
		}
	}

	public void dismiss()
	{
		if (mPopup != null)
		{
			mPopup.dismiss();
		}
	}

	public OnPlayListener getmOnPlayListener()
	{
		return mOnPlayListener;
	}

	public void setOnPlayListener(OnPlayListener mOnPlayListener)
	{
		this.mOnPlayListener = mOnPlayListener;
	}

	public interface OnPlayListener
	{
		public void onPlay(MiniPlayerHdESP.Type type, int currentPostion);
	}

}
