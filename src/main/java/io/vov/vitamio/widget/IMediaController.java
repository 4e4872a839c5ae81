/*
 * Abstract FrameLayout base for media controller views; the three constructors only pass through
 * to FrameLayout.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class IMediaController extends FrameLayout
{
	public IMediaController(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	public IMediaController(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public IMediaController(Context context){
		super(context);
	}

	/**
	 * These abstract methods are package-private, so only subclasses in this package can implement
	 * them.
	 */
	abstract void hide();
	
	abstract boolean isShowing();
	
	abstract void setAnchorView(View view);
	
	abstract void setMediaPlayer(MediaPlayerControl player);

	abstract void show();
}
