/*
 * Drop-down menu for the favorites screen with list/grid view toggles, a refresh entry and two
 * source entries. Building it from a fragment inflates the layout, wires every entry to one click
 * handler, and stores the instance in the static pop that getMenu returns. If none was built,
 * getMenu makes a bare instance without a popup, on which isShow returns false and hide does
 * nothing. Each click adjusts the view toggles where relevant, goes to the outer listener, then
 * closes the popup.
 */
package cn.veldanor.video.widget;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.veldanor.video.app.fragment.VideosFavoriteFragment;
import cn.veldanor.video.lol.R;

public class MenuFavoritePop {

	private TextView tv_view_as_list;
	private TextView tv_view_as_grid;
	private TextView tv_favorite_native;
	private TextView tv_favorite_uk;

	private PopupWindow mPopup;
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only list and grid are kept mutually exclusive here. Refresh and the two source
			// entries leave selection unchanged; the source highlight is set through checkType.
			switch (v.getId()) {
			case R.id.tv_view_as_list:// 列表
				tv_view_as_list.setSelected(true);
				tv_view_as_grid.setSelected(false);
				break;
			case R.id.tv_view_as_grid:// 平铺
				tv_view_as_list.setSelected(false);
				tv_view_as_grid.setSelected(true);
				break;
			case R.id.tv_favorite_refresh:// 刷新
				break;
			}
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}

			mPopup.dismiss();
		}
	};
	private VideosFavoriteFragment fragment;
	private OnClickListener onClickListener;// 所有点击事件
	private TextView tv_favorite_refresh;
	public static MenuFavoritePop pop;

	public static MenuFavoritePop getMenu() {
		if (pop == null) {
			pop = new MenuFavoritePop();
		}
		return pop;
	}

	private MenuFavoritePop() {

	}

	public MenuFavoritePop(VideosFavoriteFragment fragment) {
		this.fragment = fragment;
		View rootView = View.inflate(fragment.getActivity(), R.layout.box_videos_menu_favorite, null);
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
		tv_favorite_native = (TextView) rootView.findViewById(R.id.tv_favorite_native);
		tv_favorite_uk = (TextView) rootView.findViewById(R.id.tv_favorite_uk);
		tv_favorite_refresh = (TextView) rootView.findViewById(R.id.tv_favorite_refresh);
		tv_view_as_list.setOnClickListener(mOnClickListener);
		tv_view_as_grid.setOnClickListener(mOnClickListener);
		tv_favorite_refresh.setOnClickListener(mOnClickListener);
		tv_favorite_native.setOnClickListener(mOnClickListener);
		tv_favorite_uk.setOnClickListener(mOnClickListener);
		mPopup = new PopupWindow(rootView);
		// Width is 100 times scaledDensity in pixels, e.g. 200 px at 2.0. Width mode 0 makes the
		// popup keep this explicit width, while the height wraps the content.
		float mDensity = fragment.getResources().getDisplayMetrics().scaledDensity;
		int mWidth = (int) (100 * mDensity);
		mPopup.setWidth(mWidth);
		mPopup.setWindowLayoutMode(0, LayoutParams.WRAP_CONTENT);
		mPopup.setFocusable(false);
		mPopup.setOutsideTouchable(true);
		tv_view_as_list.setSelected(true);
		tv_favorite_native.setSelected(true);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 0 selects the native entry and 1 the uk entry; any other value changes nothing.
	 */
	public void checkType(int checkType) {
		switch (checkType) {
		case 0:
			tv_favorite_uk.setSelected(false);
			tv_favorite_native.setSelected(true);
			break;
		case 1:
			tv_favorite_uk.setSelected(true);
			tv_favorite_native.setSelected(false);
			break;
		}
	}
}
