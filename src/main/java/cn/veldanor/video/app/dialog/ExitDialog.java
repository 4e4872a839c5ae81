/*
 * Builds and shows a two-button exit confirmation dialog. The positive button destroys the
 * download task queue for the given activity and then finishes that activity. The negative button
 * only dismisses the dialog. The dialog is returned already shown.
 */
package cn.veldanor.video.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import cn.veldanor.video.download.TaskQue;

/**
 * 退出时的dialog显示
 */
@SuppressLint("NewApi")
public class ExitDialog {
	public static final String TAG = ExitDialog.class.getSimpleName();
	static private String EXIT = "退出";
	static private String CANCEL = "取消";
	static private String MESSAGE = "确定退出吗？";

	public static AlertDialog show(final Activity context) {
		AlertDialog.Builder alert;
		// Below API level ICE_CREAM_SANDWICH_MR1 the plain builder is used; at or above it the
		// Holo Light theme is passed explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			alert = new AlertDialog.Builder(context);
		else
			alert = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		alert.setTitle(MESSAGE);
		alert.setPositiveButton(EXIT, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The task queue is torn down before finish(), so leaving through this dialog also
				// stops the queue obtained for this activity.
				TaskQue.getQue(context).destroy();
				context.finish();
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
