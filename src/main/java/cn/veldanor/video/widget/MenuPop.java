/*
 * Drop-down menu for the videos screen with list/grid toggles and a publish-time order entry. The
 * fragment constructor inflates and wires the layout and stores the instance in the static pop
 * that getMenu returns; getMenu alone creates a bare instance with no popup. Every click goes to
 * the outer listener and then closes the popup. List and publish start selected.
 */
package cn.veldanor.video.widget;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.lol.R;

public class MenuPop {

	private TextView tv_view_as_list;
	private TextView tv_view_as_grid;
	private TextView tv_view_as_publish;

	private PopupWindow mPopup;
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// List and grid deselect each other; a click on the publish entry leaves its selection
			// as it was.
			switch (v.getId()) {
			case R.id.tv_view_as_list:// 列表
				tv_view_as_list.setSelected(true);
				tv_view_as_grid.setSelected(false);
				break;
			case R.id.tv_view_as_grid:// 平铺
				tv_view_as_list.setSelected(false);
				tv_view_as_grid.setSelected(true);
				break;
			case R.id.tv_view_as_publish:// 发布时间排序
				break;
			}
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}

			mPopup.dismiss();
		}
	};
	private VideosFragment fragment;
	private OnClickListener onClickListener;// 所有点击事件
	/**
	 * Last instance built from a fragment, handed out by getMenu.
	 */
	public static MenuPop pop;

	public static MenuPop getMenu() {
		if (pop == null) {
			pop = new MenuPop();
		}
		return pop;
	}

	private MenuPop() {

	}

	public MenuPop(VideosFragment fragment) {
		this.fragment = fragment;
		View rootView = View.inflate(fragment.getActivity(), R.layout.box_videos_menu, null);
		initView(rootView);
		pop = this;
	}

	public void show(View view) {
		mPopup.showAsDropDown(view);
	}

	public void hide() {
		if (mPopup != null && isShow()) {
			mPopup.dismiss();
		}
	}

	public boolean isShow() {
		return mPopup != null ? mPopup.isShowing() : false;
	}

	private void initView(View rootView) {
		tv_view_as_list = (TextView) rootView.findViewById(R.id.tv_view_as_list);
		tv_view_as_grid = (TextView) rootView.findViewById(R.id.tv_view_as_grid);
		tv_view_as_publish = (TextView) rootView.findViewById(R.id.tv_view_as_publish);
		tv_view_as_list.setOnClickListener(mOnClickListener);
		tv_view_as_grid.setOnClickListener(mOnClickListener);
		tv_view_as_publish.setOnClickListener(mOnClickListener);
		mPopup = new PopupWindow(rootView);
		// Width is 100 times scaledDensity in pixels, e.g. 300 px at 3.0; the height wraps the
		// content.
		float mDensity = fragment.getResources().getDisplayMetrics().scaledDensity;
		int mWidth = (int) (100 * mDensity);
		mPopup.setWidth(mWidth);
		mPopup.setWindowLayoutMode(0, LayoutParams.WRAP_CONTENT);
		mPopup.setFocusable(false);
		mPopup.setOutsideTouchable(true);
		tv_view_as_list.setSelected(true);
		tv_view_as_publish.setSelected(true);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Only 0 is handled, selecting publish; nothing in this class ever deselects it.
	 */
	public void checkedOrder(int order_by) {
		switch (order_by) {
		case 0:
			tv_view_as_publish.setSelected(true);
			break;
		default:
			break;
		}
	}

}
