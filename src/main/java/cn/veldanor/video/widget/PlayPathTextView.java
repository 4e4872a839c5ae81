/*
 * Inflates a single TextView from the play path layout and hands it out through getView for the
 * caller to place.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.veldanor.video.lol.R;

/**
 * 选择播放路径的控件
 * 
 */
public class PlayPathTextView
{
	public static final String TAG = PlayPathTextView.class.getSimpleName();
	private String text;
	private String url;
	private TextView tv;

	public PlayPathTextView(Context context)
	{
		tv = (TextView) View.inflate(context, R.layout.box_textview_playpath, null);
	}
	
	public TextView getView(){
		return tv;
	}
}
