/*
 * Fragment that shows a help page bundled in the app assets inside a WebView, loaded once when the
 * view is created.
 */
package cn.veldanor.video.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.veldanor.video.lol.R;

/**
 * 帮助: 显示 assets 里的帮助页
 */
public class HelpFragment extends Fragment {

	public static final String TAG = HelpFragment.class.getSimpleName();
	private static final String HELP_URL = "file:///android_asset/help.html";

	WebView wv_content;

	public HelpFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.box_fragment_help, container, false);
		wv_content = (WebView) view.findViewById(R.id.wv_content);
		WebSettings settings = wv_content.getSettings();
		// Makes UTF-8 the default so the page is decoded correctly even if it does not declare its
		// own encoding.
		settings.setDefaultTextEncodingName("UTF-8");
		wv_content.loadUrl(HELP_URL);
		return view;
	}
}
