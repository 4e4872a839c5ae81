/*
 * Draws the view's text itself as at most two left-aligned lines. The text is split by measured
 * width, and the second line ends with '...' when text remains.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView{
	
	private Paint mPaint;
	
	public AutoSplitTextView(Context context)
	{
		super(context);
	}
	
	public AutoSplitTextView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mPaint=new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Uses and adjusts the view's own paint; super.onDraw is not called, so the standard
		// TextView drawing does not happen.
		mPaint=this.getPaint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(this.getTextSize());
		mPaint.setColor(this.getCurrentTextColor());
		mPaint.setTypeface(this.getTypeface());
		Paint.FontMetrics fm=mPaint.getFontMetrics();
		// The first baseline sits one text height (descent-ascent) below the top, and x stays 0
		// regardless of padding.
		float x=0,y=fm.descent-fm.ascent;
		String txt = this.getText().toString();
		String[] texts=autoSplit(txt, mPaint, this.getWidth()-this.getPaddingLeft()-this.getPaddingRight());
		for(int i=0;i<2&&i<texts.length;i++)
		{
			canvas.drawText(texts[i], x, y, mPaint);
			y+=fm.descent-fm.ascent+fm.leading+fm.bottom-fm.descent;
		}
	}
	
	/**
	 * Fills the first line one character at a time until it overflows, and the second line starts
	 * at the overflowing character. With room for 10 characters and 25 given, line one holds 0-9
	 * and line two 10-19, cut to 10-18 plus '...'.
	 */
	private String[] autoSplit(String content,Paint p,float width)
	{
		int length=content.length();
		float textWidth = p.measureText(content);
		if(textWidth<=width){
			return new String[]{content};
		}else if(p.measureText(content)<=width)
		{
			return new String[]{content};
		}else
		{
			//超过两行显示不了的把一行的字都显示出来。
			String[] lineTexts={"",""};
			int start=0,end=1;
			//第一行
			for(;end<=length;end++)
			{
				float width_temp=p.measureText(content,start,end);
				if(width_temp>width){
					start=end-1;
					break;
				}else
				{
					lineTexts[0]=(String) content.subSequence(start, end);
				}
			}
			//第二行
			for(;end<=length;end++)
			{
				float width_temp=p.measureText(content,start,end);
				if(width_temp>width){
					break;
				}else
				{
					lineTexts[1]=(String) content.subSequence(start, end);
				}
			}
			if(end<=length&&lineTexts[1].length()>0)
			{
				String s=lineTexts[1];
				lineTexts[1]=(s.substring(0,s.length()-1))+"...";
			}
			return lineTexts;
		}
	}
}
