/*
 * ListView that asks for the next page when scrolling stops with the end of the list in view. A
 * footer row is added at construction and hidden by a negative top margin equal to its height
 * whenever the OnMoreLoadListener is missing or reports no more. The internal scroll listener
 * calls onMore once and sets isLoading, and no further load starts until the owner calls
 * moreLoadFinish. Outside scroll callbacks come in through setOutOnScrollListener and are
 * forwarded before the internal checks.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.veldanor.video.lol.R;

public class PullDownLoadListView extends ListView
{
	private View v_foot;
	private View footer;
	/**
	 * True from onMore until moreLoadFinish, which blocks repeated onMore calls during a load.
	 */
	private boolean isLoading;
	private int footerHeight;
	private OnMoreLoadListener mOnMoreLoadListener;

	private OnScrollListener mOnScrollListener;
	private OnScrollListener outOnScrollListener;

	public PullDownLoadListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFooter();
		initScrollListener();
	}

	public PullDownLoadListView(Context context)
	{
		super(context);
		initFooter();
		initScrollListener();
	}

	private void initScrollListener()
	{
		mOnScrollListener = new OnScrollListener()
		{
			// Set while the last row is at least half visible, and read once scrolling goes idle.
			boolean isRefresh = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (outOnScrollListener != null)
				{
					outOnScrollListener.onScrollStateChanged( view, scrollState );
				}

				if (!isLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefresh)
				{
					// With no listener, or no more data, the footer is hidden instead of loading.
					if (mOnMoreLoadListener != null && mOnMoreLoadListener.hasMore())
					{
						mOnMoreLoadListener.onMore();
						isLoading = true;
					} else
					{
						hideFooter();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (outOnScrollListener != null)
				{
					outOnScrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
				}

				// For example, first 10, visible 5 and total 15 means the last row is on screen.
				// totalItemCount counts the footer, so the child checked here is the footer
				// itself.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0)
				{
					View v = view.getChildAt( visibleItemCount - 1 );
					if (v != null)
					{
						Rect rect = new Rect();
						v.getGlobalVisibleRect( rect );
						// For a 100 px child, 50 px or more on screen counts as reached.
						if (rect.height() >= v.getHeight() / 2)
						{
							isRefresh = true;
						}
					}

				} else
				{
					isRefresh = false;
				}
			}
		};
		// This takes the list's only scroll listener slot, which is why outside listeners go
		// through setOutOnScrollListener. A later setOnScrollListener call would replace it.
		setOnScrollListener( mOnScrollListener );
	}

	private void initFooter()
	{
		v_foot = View.inflate( getContext(), R.layout.box_list_more, null );
		footer = v_foot.findViewById( R.id.rl_footer );
		addFooterView( v_foot );
		// The footer height is known only after layout, so it is read on the first global layout
		// pass. The listener then removes itself, so the height is recorded once.
		footer.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				footerHeight = footer.getHeight();
				if (mOnMoreLoadListener == null || !mOnMoreLoadListener.hasMore())
				{
					hideFooter();
				}
				footer.getViewTreeObserver().removeGlobalOnLayoutListener( this );
			}
		} );
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		super.setOnScrollListener( l );
	}

	@Override
	public void requestLayout()
	{
		super.requestLayout();
		// Each layout request shows the footer again while the listener reports more data.
		if (mOnMoreLoadListener != null && mOnMoreLoadListener.hasMore())
		{
			showFooter();
		}
	}

	public void moreLoadFinish()
	{
		// The owner calls this when a page has arrived. It hides the footer if nothing more
		// remains, then allows the next load.
		if (mOnMoreLoadListener == null || !mOnMoreLoadListener.hasMore())
		{
			hideFooter();
		}
		isLoading = false;
	}

	private void showFooter()
	{
		ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) footer.getLayoutParams();
		if (lp != null)
		{
			lp.setMargins( 0, 0, 0, 0 );
			footer.setLayoutParams( lp );
		}
	}

	private void hideFooter()
	{
		ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) footer.getLayoutParams();
		if (lp != null)
		{
			// A negative top margin equal to the footer's height pulls it out of sight. Before the
			// first layout, footerHeight is 0 and this has no effect.
			lp.setMargins( 0, -footerHeight, 0, 0 );
			footer.setLayoutParams( lp );
		}
	}

	public OnMoreLoadListener getmOnMoreLoadListener()
	{
		return mOnMoreLoadListener;
	}

	public void setOnMoreLoadListener(OnMoreLoadListener mOnMoreLoadListener)
	{
		this.mOnMoreLoadListener = mOnMoreLoadListener;
	}

	public void setOutOnScrollListener(OnScrollListener outOnScrollListener)
	{
		this.outOnScrollListener = outOnScrollListener;
	}

	public interface OnMoreLoadListener
	{
		public void onMore();

		public boolean hasMore();
	}
}
