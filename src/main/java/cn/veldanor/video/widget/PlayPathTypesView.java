/*
 * LinearLayout for play path choices, where createPlayPath builds a labelled TextView that reports
 * its url to the OnPlayListener when clicked.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.veldanor.video.lol.R;

/**
 * 选择播放路径的控件
 * 
 */
public class PlayPathTypesView extends LinearLayout {
	private OnPlayListener mOnPlayListener;

	public enum Type {
		hp,
		hp2
	}

	public PlayPathTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextView createPlayPath(String text,final String url) {
		TextView tv = (TextView) View.inflate(getContext(), R.layout.box_textview_playpath, null);
		tv.setText(text);
		// The listener is read at click time, so a listener set after the view was built still
		// gets the url. With no listener set, clicks do nothing.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPlayListener != null) {
					mOnPlayListener.onPlay(url);
				}
			}
		});
		return tv;
	}

	public OnPlayListener getmOnPlayListener() {
		return mOnPlayListener;
	}

	public void setmOnPlayListener(OnPlayListener mOnPlayListener) {
		this.mOnPlayListener = mOnPlayListener;
	}

	public interface OnPlayListener {
		public void onPlay(String url);
	}

}
