/*
 * Builds and shows a two-button dialog titled with the given message. The positive button opens
 * the OAuth2 login activity and the negative button closes the dialog. The shown dialog is
 * returned so the caller can dismiss it later.
 */
package cn.veldanor.video.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import cn.veldanor.video.app.activity.Oauth2Activity;

/**
 * 需要登录优酷账号时的提醒dialog
 */
@SuppressLint("NewApi")
public class LoginRemindDialog {
	public static final String TAG = LoginRemindDialog.class.getSimpleName();
	static private String LOGIN = "登录";
	static private String CANCEL = "取消";

	public static AlertDialog show(final Activity context, String message) {
		AlertDialog.Builder alert;
		// Devices below ICE_CREAM_SANDWICH_MR1 get the builder with the default theme, and newer
		// devices get the light Holo theme. The NewApi lint suppression on the class covers the
		// themed constructor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			alert = new AlertDialog.Builder(context);
		else
			alert = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		alert.setTitle(message);
		// AlertDialog closes itself after a button is clicked, so this listener only needs to
		// start the login activity.
		alert.setPositiveButton(LOGIN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 去登录
				context.startActivity(new Intent(context, Oauth2Activity.class));
			}
		});
		alert.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
		return dialog;
	}
}
