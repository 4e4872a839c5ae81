/*
 * Runs an OAuth2 token login inside a WebView. onCreate loads the authorize URL with
 * response_type=token, and the WebViewClient checks each page URL for an access_token parameter.
 * When it finds one, it stores the token in WorkInfo and in the UserInfo statics, shows a progress
 * dialog and starts a BasePostAsyncTask that fetches the user's profile through UsersMyInfo.
 * mLoginCallBack saves the user, records its id, greets them and closes the activity a second
 * later. loginTask is non-null while a fetch is running, so only one fetch starts per token.
 */
package cn.veldanor.video.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BasePostAsyncTask.CallBack;
import cn.veldanor.video.search.users.UsersMyInfo;
import cn.veldanor.video.search.users.UsersMyInfoResult;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class Oauth2Activity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "login_click");
		WebSettings settings;
		this.webView = ((WebView) findViewById(R.id.wv));

		webView.scrollBy(1000, 1000);
		this.webView.setPadding(8, 8, 8, 8);
		settings = this.webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		this.webView.setWebViewClient(mWebViewClient);

		this.webView.setWebChromeClient(mWebChromeClient);
		try {
			// The redirect URI is URL-encoded because it travels as a query parameter, and
			// response_type=token asks for the token to come back in the redirect URL itself. If
			// the encoding throws, no page is loaded.
			root_url = "https://openapi.youku.com/v2/oauth2/authorize?client_id=" + UserInfo.CLIENT_ID + "&response_type=token&redirect_uri="
					+ URLEncoder.encode(
							"http://redirect.example/author.html", "utf-8");
			this.webView.loadUrl(root_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.webView.requestFocus();

	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {

			// Returning true in every case means the WebView never navigates by itself. URLs
			// without a token are loaded again into the same view, and a URL carrying the token is
			// not loaded here.
			if (url.indexOf("access_token=") < 0)
				view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Oauth2Activity.this.onPageStarted(view, url, favicon);
			if (url.indexOf("submit") > 0)
				dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);

			int index = url.indexOf("access_token=");
			// For example, with "...author.html#access_token=abc&expires_in=3600", index is the
			// start of "access_token=" and index+13 is the first letter of "abc". end is the '&',
			// so the token is "abc". With no '&', the token runs to the end of the URL.
			if (index > 0 && loginTask == null) {
				int end = url.indexOf("&", index);
				// 13 is the length of "access_token="
				String token = url.substring(index + 13, end < 0 ? url.length() : end);
				WorkInfo.put("access_token", token);
				WorkInfo.put("access_time", System.currentTimeMillis());
				Logger.d("MainActivity", "access token received");
				UserInfo.ACCESS_TOKEN = token;
				UserInfo.ACCESS_TIME = System.currentTimeMillis();
				dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);
				loginTask = new BasePostAsyncTask(mLoginCallBack);
				loginTask.execute(new UsersMyInfo());
			}

			// URLs that hold the token are replaced by a placeholder so the token never reaches
			// the log.
			Log.e("MainActivity", "onPageStarted  - "
					+ (index > 0 ? "(token redirect)" : url));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Oauth2Activity.this.onPageFinished(view, url);
			Log.d("MainActivity", "onPageFinished  - "
					+ (url.indexOf("access_token=") > 0 ? "(token redirect)" : url));
			// The login-failure page closes the dialog that was opened when the form was
			// submitted.
			if (url.indexOf("wrong_username_password") > 0) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
			// Waits one second off the main thread, then scrolls the page to x=250 on the UI
			// thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					webView.scrollTo(250, 0);

				}

			}.execute();

			// Same extraction as onPageStarted. Because of the loginTask guard, whichever callback
			// sees the token first starts the fetch. Here a dialog that is already showing is
			// reused.
			int index = url.indexOf("access_token=");
			if (index > 0 && loginTask == null) {
				int end = url.indexOf("&", index);
				String token = url.substring(index + 13,
						end < 0 ? url.length() : end);
				WorkInfo.put("access_token", token);
				WorkInfo.put("access_time", System.currentTimeMillis());
				Logger.d("MainActivity", "access token received");
				UserInfo.ACCESS_TOKEN = token;
				UserInfo.ACCESS_TIME = System.currentTimeMillis();
				if (dialog == null || !dialog.isShowing())
					dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);
				loginTask = new BasePostAsyncTask(mLoginCallBack);
				loginTask.execute(new UsersMyInfo());
			}

		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The WebView reports progress as 0..100 and the activity scale is 0..10000, so 100
			// becomes 10000.
			Oauth2Activity.this.setProgress(newProgress * 100);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Cancelling the dialog stops the profile fetch that is in progress.
	 */
	OnCancelListener mOnCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			loginTask.cancel(true);
		}
	};

	WebView webView;
	AlertDialog dialog;

	BasePostAsyncTask loginTask;
	CallBack mLoginCallBack = new CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			// The dialog is closed before either branch, so it goes away on success and on failure
			// alike.
			if (dialog.isShowing())
				dialog.dismiss();
			// An ErrorException result means failure. Any other non-null result is the
			// UsersMyInfoResult built by onCreate below.
			if (result != null && !(result instanceof ErrorException)) {

				final UsersMyInfoResult r = (UsersMyInfoResult) result;
				DBCommonHelp.creatOrUpdate(r.getUser());
				UserInfo.user = r.getUser();
				WorkInfo.put("user_id", r.getUser().getId());
				MobclickAgent.onEvent(Oauth2Activity.this, "login_in");
				ToastShow.showMessage(r.getUser().getName() + " 您好！", 3000);
				// Closes the activity one second later, on the UI thread, after the greeting toast
				// has been posted.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						finish();
					}
				};
				task.execute();
				Logger.d(r.toString());

			} else {
				ToastShow.showMessage("登录异常，请重试");
			}
			// Clearing loginTask lets a later token redirect start a new fetch.
			loginTask = null;
		}

		@Override
		public JSONCreator onCreate() {
			return new UsersMyInfoResult();
		}

	};

	/**
	 * Back does not close the activity directly. The dialog either opens the sign-up page in an
	 * external viewer and closes, or just closes.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("注册", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("http://passport.youku.com/user_signup");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
			}
		});
		builder.setNegativeButton("离开此页", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setTitle("没有优酷账号？");
		builder.setMessage("花2分钟注册一个，可以使用更多功能！");
		builder.show();
	}
}
