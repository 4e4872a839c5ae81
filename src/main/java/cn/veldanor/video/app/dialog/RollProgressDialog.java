/*
 * Shows a loading dialog whose window content is replaced by a custom layout with an optional
 * message line. Shown dialogs are tracked in two places: a static field for the most recent one
 * and a map keyed by context. Each show call first dismisses the previous dialog and any dialog
 * mapped to the same context, so a new call replaces rather than stacks.
 */
package cn.veldanor.video.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.veldanor.video.lol.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 等待对话框
 */
public class RollProgressDialog {
	public static final String TAG = RollProgressDialog.class.getSimpleName();
	/**
	 * Most recently shown dialog across all contexts; dismissNetDialog dismisses it whatever
	 * context is passed.
	 */
	static AlertDialog mDialog;
	/**
	 * Keeps a reference to each context and its dialog until dismissNetDialog is called for that
	 * same context.
	 */
	static Map<Context, AlertDialog> mDialogMap = new HashMap<Context, AlertDialog>();
	static Handler handler;
	private static final int SHOW = 0;
	private static final int DISMISS = -1;

	public static AlertDialog showNetDialog(Context context, boolean cancel) {
		return showNetDialog(context, cancel, "");
	}

	public static AlertDialog showNetDialog(Context context, boolean cancel,
			String message) {
		dismissNetDialog(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.box_dialog_loading, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_message);
		tv.setText(message);
		// A null or empty message hides the text view, leaving only the loading layout.
		if (TextUtils.isEmpty(message))
			tv.setVisibility(View.GONE);
		AlertDialog mDialog = builder.create();
		mDialog.setTitle(message);
		mDialog.setMessage(message);
		mDialog.setCancelable(cancel);
		mDialog.show();
		// Done after show() so the custom layout replaces the dialog's standard content; the title
		// and message set above are therefore not what the user sees.
		mDialog.getWindow().setContentView(view);
		RollProgressDialog.mDialog = mDialog;
		mDialogMap.put(context, mDialog);
		return mDialog;
	}

	public static AlertDialog showNetDialog(Context context) {
		return showNetDialog(context, true);
	}

	public static AlertDialog showNetDialog(Context context, String message) {
		return showNetDialog(context, true, message);
	}

	/**
	 * First dismisses the last-shown dialog, even if it belongs to another context, then removes
	 * and dismisses the one mapped to this context.
	 */
	public static void dismissNetDialog(Context context) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mDialogMap.containsKey(context))
			mDialogMap.remove(context).dismiss();
	}

	private static void initHandler(Context context) {
		if (handler == null)
			handler = new Handler(context.getMainLooper()) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case DISMISS:
						try {
							Dialog dialog = (Dialog) msg.obj;
							dialog.dismiss();
						} catch (Exception e) {
						}
						break;
					case SHOW:
						Log.d(TAG, "显示对话框");
						break;
					default:
						break;
					}
				};
			};
	}
}
