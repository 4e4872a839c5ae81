/*
 * Layout that passes each touch event it dispatches to an optional listener first; the listener
 * only observes, because the return value always comes from the superclass.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BoxLinearLayout extends LinearLayout {

	public BoxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private DispatchTouchEventListener mTouchEventListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchEventListener != null) {
			mTouchEventListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Passing null stops the reporting.
	 */
	public void setDispatcTouchEventListener(DispatchTouchEventListener touchEventListener) {
		this.mTouchEventListener = touchEventListener;
	}

	public interface DispatchTouchEventListener {
		public void onTouch(MotionEvent ev);

	}
}
