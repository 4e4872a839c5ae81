/*
 * Shows a confirm/cancel warning dialog with a caller-supplied title and reports the choice
 * through an optional NetState.INetCallBack. Confirming with a callback sets the global
 * UserInfo.ALLOW_2GOR3G flag to true and then notifies the callback. Cancelling notifies the
 * callback, if any, and dismisses the dialog. Every overload delegates to the four-argument form.
 */
package cn.veldanor.video.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.util.NetState;

/**
 * 非wifi时提醒的dialog显示
 */
@SuppressLint("NewApi")
public class NetWarnDialog {
	public static final String TAG = NetWarnDialog.class.getSimpleName();
	static private String CONFIRM = "继续";
	static private String CANCEL = "取消";

	public static AlertDialog show(int resId, Context context, String message,
			final NetState.INetCallBack callBack) {
		AlertDialog.Builder alert;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			alert = new AlertDialog.Builder(context);
		else
			alert = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		alert.setTitle(message);
		alert.setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (callBack != null) {
					// The flag is set only when a callback exists; with a null callback,
					// confirming just closes the dialog and leaves the flag unchanged.
					UserInfo.ALLOW_2GOR3G = true;
					callBack.onConfirm();
				}
			}
		});
		alert.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (callBack != null)
					callBack.onCancel();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		// Non-cancelable, so the back key or an outside tap cannot close it; only the two buttons
		// can, which guarantees that a present callback hears onConfirm or onCancel.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Passes a null callback, so neither button notifies anyone or changes the flag.
	 */
	public static AlertDialog show(Context context, String message) {
		return show(R.drawable.icon72, context, message, null);
	}

	public static AlertDialog show(int resId, Activity context, String message) {
		return show(R.drawable.icon72, context, message, null);
	}

	public static AlertDialog show(Context context, String message,
			NetState.INetCallBack callBack) {
		return show(R.drawable.icon72, context, message, callBack);
	}
}
