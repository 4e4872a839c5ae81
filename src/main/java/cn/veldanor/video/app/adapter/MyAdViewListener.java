/*
 * Listener for a Baidu AdView banner that shows or hides the banner by switching its visibility
 * and bottom margin. A banner that is hidden keeps a bottom margin of minus 48 dp and is
 * INVISIBLE; a banner that is shown has a margin of 0 and is VISIBLE. When the stored preference
 * adview_close is true, clicking the ad hides it and records the click time. The constructor,
 * onAdReady and onAdShow then keep the banner hidden for as long as that time falls on today's day
 * of the year.
 */
package cn.veldanor.video.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.logger.Logger;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MyAdViewListener implements AdViewListener {
	public static final String TAG = MyAdViewListener.class.getSimpleName();

	AdView adview;

	/**
	 * The adview's layout params must be MarginLayoutParams, or the cast throws
	 * ClassCastException. The banner starts visible but pushed down by 48 dp, and stays that way
	 * until onAdReady or onAdShow calls showAdview.
	 */
	public MyAdViewListener(AdView adview) {
		this.adview = adview;
		adview.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adview.getLayoutParams();
		lp.bottomMargin = -WorkInfo.dpToPx(48);
		adview.setLayoutParams(lp);
		long time = WorkInfo.getLong("adview_click_time");
		Date date = new Date(time);
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int clickday = ca.get(Calendar.DAY_OF_YEAR);
		int nowday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Only the day of the year of the saved click is compared with today's. A match hides the
		// banner only while adview_close is still true.
		if (clickday == nowday) {
			if (WorkInfo.getBoolean("adview_close"))
				hideAdview();
			else
				adview.setVisibility(View.VISIBLE);
		} else {
			adview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdClick(JSONObject response) {
		Logger.d(TAG, "onAdClick " + response.toString());
		MobclickAgent.onEvent(adview.getContext(), "adview_click");
		// With adview_close off, a click is only counted as an event; no time is stored and the
		// banner stays.
		if (WorkInfo.getBoolean("adview_close")) {
			hideAdview();
			WorkInfo.put("adview_click_time", System.currentTimeMillis());
			MobclickAgent.onEvent(adview.getContext(), "adview_click_hide");
		}
	}

	@Override
	public void onAdFailed(String reason) {
		Logger.d(TAG, "onAdFailed " + reason);
		// A failed load hides the banner with the same off-screen margin.
		hideAdview();
	}

	@Override
	public void onAdReady(AdView adView) {
		Logger.d(TAG, "onAdReady");
		long time = WorkInfo.getLong("adview_click_time");
		Date date = new Date(time);
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int clickday = ca.get(Calendar.DAY_OF_YEAR);
		int nowday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Same same-day rule as the constructor, but here the visible case also resets the margin
		// to 0.
		if (clickday == nowday) {
			if (WorkInfo.getBoolean("adview_close"))
				hideAdview();
			else
				showAdview();
		} else {
			showAdview();
		}
	}

	@Override
	public void onAdShow(JSONObject response) {
		Logger.d(TAG, "onAdShow " + response.toString());
		long time = WorkInfo.getLong("adview_click_time");
		Date date = new Date(time);
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int clickday = ca.get(Calendar.DAY_OF_YEAR);
		int nowday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Repeated on every show, so a banner hidden after a click today stays hidden even if the
		// SDK shows a new ad.
		if (clickday == nowday) {
			if (WorkInfo.getBoolean("adview_close"))
				hideAdview();
			else
				showAdview();
		} else {
			showAdview();
		}
	}

	private void hideAdview() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adview.getLayoutParams();
		lp.bottomMargin = -WorkInfo.dpToPx(48);
		adview.setLayoutParams(lp);
		// INVISIBLE keeps the view's layout space, and the negative margin moves that space down
		// out of the way.
		adview.setVisibility(View.INVISIBLE);
	}

	private void showAdview() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adview.getLayoutParams();
		lp.bottomMargin = 0;
		adview.setLayoutParams(lp);
		adview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdSwitch() {
		// The switch and video callbacks below only log, or do nothing, and never change the
		// banner.
		Logger.d(TAG, "onAdSwitch ");
	}

	@Override
	public void onVideoClickAd() {
		Logger.d(TAG, "onVideoClickAd ");
	}

	@Override
	public void onVideoClickClose() {
		Logger.d(TAG, "onVideoClickClose ");
	}

	@Override
	public void onVideoClickReplay() {
		Logger.d(TAG, "onVideoClickReplay ");
	}

	@Override
	public void onVideoError() {
		Logger.d(TAG, "onVideoError ");
	}

	@Override
	public void onVideoFinish() {
		Logger.d(TAG, "onVideoFinish ");
	}

	@Override
	public void onVideoStart() {
	}

}
