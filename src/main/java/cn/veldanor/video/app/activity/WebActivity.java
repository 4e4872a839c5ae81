/*
 * Activity that loads the url extra into a WebView and forwards page start and page finish events
 * to two empty hooks. Subclasses can react to page loads through these hooks without installing
 * their own WebViewClient.
 */
package cn.veldanor.video.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.lol.R;

/**
 * 网页界面: 打开参数 url 指向的页面
 */
public class WebActivity extends BaseActivity {
	protected String root_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_web);
		root_url = getIntent().getStringExtra("url");
		// Without a url the layout is shown, but no page is loaded and no client is set.
		if (root_url != null) {
			WebView wv = (WebView) findViewById(R.id.wv);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					WebActivity.this.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					WebActivity.this.onPageFinished(view, url);
				}
			});
			// The client is installed before loading, so even the first page load reaches the
			// hooks.
			wv.loadUrl(root_url);
		}
	}

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	protected void onPageFinished(WebView view, String url) {
	}
}
