/*
 * Drop-down menu for a user's video list, offering list or grid view, order by publish time or
 * play count, and follow or unfollow. Building it with a fragment inflates the menu layout, wires
 * the items to one internal click handler and registers the instance in the static pop field.
 * getMenu returns that instance, and dismissing the shown popup clears it. Item clicks close the
 * popup and go on to the listener from setOnClickListener. The caller sets which order and follow
 * items are selected through checkedOrder and checkedFollower.
 */
package cn.veldanor.video.widget;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.veldanor.video.app.fragment.VideosUserFragment;
import cn.veldanor.video.lol.R;

public class MenuUserPop
{
	/**
	 * Holds the instance built last by the public constructor, and is set back to null by the
	 * dismiss listener that show installs.
	 */
	public static MenuUserPop pop = null;
	private PopupWindow mPopup;
	private TextView tv_view_as_list;
	private TextView tv_view_as_grid;
	private TextView tv_view_as_publish;
	private TextView tv_followers_create;
	private TextView tv_followers_destroy;
	private TextView tv_view_as_playcount;
	private VideosUserFragment fragment;
	/**
	 * Only checkedFollower changes this. The click handler reads it to drop a follow click when
	 * already followed and an unfollow click when not followed.
	 */
	private boolean isFollowered = false;

	private MenuUserPop()
	{

	}

	public MenuUserPop(VideosUserFragment fragment)
	{
		this.fragment = fragment;
		View root = View.inflate(this.fragment.getActivity(),
				R.layout.box_videos_menu_user, null);
		initView(root);
		pop = this;
	}

	/**
	 * Returns the registered instance. When none is registered it returns a bare one from the
	 * private constructor, which has no popup or views.
	 */
	public static MenuUserPop getMenu()
	{
		if (pop == null)
		{
			pop = new MenuUserPop();
		}
		return pop;
	}

	public void show(View v)
	{
		mPopup.showAsDropDown(v);
		// Dismissing, whether by an item click or an outside touch, clears the static pop so
		// getMenu stops returning this menu.
		mPopup.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				pop = null;
			}
		});
	}

	public void hide()
	{
		if (mPopup != null && isShow())
		{
			mPopup.dismiss();
		}
	}

	public boolean isShow()
	{
		return mPopup != null ? mPopup.isShowing() : false;
	}

	private OnClickListener onClickListener;

	/**
	 * The list and grid items switch their own selection here, while the order items are only
	 * passed on. A follow or unfollow click that would not change the state set by checkedFollower
	 * returns before it reaches the outside listener.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			mPopup.dismiss();
			switch (v.getId())
			{
				case R.id.tv_view_as_list:
					tv_view_as_list.setSelected(true);
					tv_view_as_grid.setSelected(false);
					break;
				case R.id.tv_view_as_grid:
					tv_view_as_list.setSelected(false);
					tv_view_as_grid.setSelected(true);
					break;
				case R.id.tv_followers_create:
					if (isFollowered)
					{
						return;
					}
					break;
				case R.id.tv_followers_destroy:
					if (!isFollowered)
					{
						return;
					}
			}
			if (onClickListener != null)
			{
				onClickListener.onClick(v);
			}
			mPopup.dismiss();
		}
	};

	private void initView(final View v)
	{
		tv_view_as_list = (TextView) v.findViewById(R.id.tv_view_as_list);
		tv_view_as_grid = (TextView) v.findViewById(R.id.tv_view_as_grid);
		tv_view_as_publish = (TextView) v.findViewById(R.id.tv_view_as_publish);
		tv_followers_create = (TextView) v.findViewById(R.id.tv_followers_create);
		tv_followers_destroy = (TextView) v.findViewById(R.id.tv_followers_destroy);
		tv_view_as_playcount = (TextView) v.findViewById(R.id.tv_view_as_playcount);

		tv_view_as_list.setOnClickListener(mOnClickListener);
		tv_view_as_grid.setOnClickListener(mOnClickListener);
		tv_view_as_publish.setOnClickListener(mOnClickListener);
		tv_view_as_playcount.setOnClickListener(mOnClickListener);

		tv_followers_create.setOnClickListener(mOnClickListener);
		tv_followers_destroy.setOnClickListener(mOnClickListener);

		mPopup = new PopupWindow(v);
		// The width is 100 scaled pixels, for example 200 px at a scaledDensity of 2.0. The 0
		// width in setWindowLayoutMode keeps this value, while the height wraps the content.
		mPopup.setWidth((int) (100.0f * fragment.getResources().getDisplayMetrics().scaledDensity));
		mPopup.setWindowLayoutMode(
				0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is not focusable, so key input stays with the window under it, and touches
		// outside it dismiss it.
		mPopup.setFocusable(false);
		mPopup.setOutsideTouchable(true);
		// Starts with list view and publish order selected, which matches checkedOrder(0).
		tv_view_as_list.setSelected(true);
		tv_view_as_publish.setSelected(true);
	}

	public void setOnClickListener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}

	/**
	 * Type 0 selects publish order and type 1 selects play count. Any other value leaves both
	 * items as they are.
	 */
	public void checkedOrder(int order_type)
	{
		switch (order_type)
		{
			case 0:
				tv_view_as_publish.setSelected(true);
				tv_view_as_playcount.setSelected(false);
				break;
			case 1:
				tv_view_as_publish.setSelected(false);
				tv_view_as_playcount.setSelected(true);
				break;
		}
	}

	/**
	 * Exactly one follow item ends up selected: create when b is true, destroy otherwise.
	 */
	public void checkedFollower(boolean b)
	{
		isFollowered = b;
		if (b)
		{
			tv_followers_create.setSelected(true);
			tv_followers_destroy.setSelected(false);
		} else
		{
			tv_followers_create.setSelected(false);
			tv_followers_destroy.setSelected(true);
		}
	}
}
