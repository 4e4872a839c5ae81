/*
 * PagerAdapter that pages through a fixed list of views built in advance, one page per view, and
 * uses each view itself as the page key.
 */
package cn.veldanor.video.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * 下载管理的两页: 下载中 / 已下载
 */
public class DownloadViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public DownloadViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page keys are the views themselves, because instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		ViewParent parent = view.getParent();
		// 列表已在界面布局里: 父容器就是 pager 时保留, 否则先从旧的父容器取下
		if (parent != container) {
			// A view still attached to another parent must be detached first, since a view can
			// have only one parent and addView would otherwise throw.
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(view);
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
