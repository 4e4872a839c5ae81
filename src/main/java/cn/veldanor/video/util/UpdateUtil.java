/*
 * Checks for an app update through the Umeng SDK, prompts the user, then downloads the new APK and
 * opens the installer. doUpdate requests the online config first, and starts the update check only
 * once the config's "update" value arrives; the result reaches MyUmengUpdateListener. An optional
 * UpdateListener can take over through notifyUpdate. Otherwise remindUpdate builds the dialog,
 * using isMustUpdate to decide whether the update is forced, and downLoadAPK fetches the file on a
 * new thread. The context is cast to IUpdateListener and to Activity, so it must be an Activity
 * implementing that interface.
 */
package cn.veldanor.video.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONObject;

/**
 * 更新提示
 */
public class UpdateUtil {
	public static final String TAG = UpdateUtil.class.getSimpleName();
	Context context = null;
	public static final int INSTALL_REQUEST = 10;
	/**
	 * Raw "update" config text fetched during this run; isMustUpdate prefers it over
	 * lastUpdateType.
	 */
	String updateType = null;
	/**
	 * Value the SDK cached from an earlier fetch, read at construction and used when no fresh
	 * value has arrived.
	 */
	String lastUpdateType;
	UpdateListener mUpdateListener;

	public UpdateUtil(Context context) {
		this.context = context;
		lastUpdateType = MobclickAgent.getConfigParams(context, "update");
	}

	public UpdateUtil(Context context, UpdateListener updateListener) {
		mUpdateListener = updateListener;
		this.context = context;
		lastUpdateType = MobclickAgent.getConfigParams(context, "update");
	}

	/**
	 * 开始更新
	 */
	public void doUpdate() {
		// 先取出服务器参数
		MobclickAgent.updateOnlineConfig(context);
		// The check starts only inside this callback, so updateType is fresh before isMustUpdate
		// reads it. If data is null, the previous updateType is kept and the check still runs.
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				try {
					if (data != null) {
						updateType = data.getString("update");
					}
					Log.e(TAG, "网络参数：update-" + updateType);
					// 再开始更新
					UmengUpdateAgent.update(context);
				} catch (Exception e) {
					e.printStackTrace();
					// A missing "update" key throws here, so the listener gets status 1 with no
					// info and no update check is made.
					notifyUpdate(1, null);
				}
			}
		});
		// 不需要自动更新。
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// 4G网存在也讲更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 监听更新
		UmengUpdateAgent.setUpdateListener(new MyUmengUpdateListener());
	}

	private class MyUmengUpdateListener implements UmengUpdateListener {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// A null response is only reported as status 1. A real response shows the dialog only
			// when no listener claimed it and the status is 0.
			if (updateInfo == null) {
				notifyUpdate(1, null);
			} else if (!notifyUpdate(updateStatus, updateInfo)) {
				Log.d(TAG, "path-" + updateInfo.path);
				Log.d(TAG, "proto_ver-" + updateInfo.proto_ver);
				Log.d(TAG, "size-" + updateInfo.size);
				Log.d(TAG, "target_size-" + updateInfo.target_size);
				Log.d(TAG, "updateLog-" + updateInfo.updateLog);
				Log.d(TAG, "delta-" + updateInfo.delta);
				Log.d(TAG, "hasUpdate-" + updateInfo.hasUpdate);
				Log.d(TAG, "version-" + updateInfo.version);
				switch (updateStatus) {
				case 0: // 有更新
					remindUpdate(updateInfo);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 提醒更新
	 */
	@SuppressLint("NewApi")
	private void remindUpdate(final UpdateResponse mUpdateResponse) {
		// Holo Light theme from API 15 up; older platforms use the default theme.
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("有新版本更新");
		StringBuilder sb = new StringBuilder();
		sb.append("更新版本:").append(mUpdateResponse.version).append("\n");
		sb.append("新版本大小:").append(transSizeToString(mUpdateResponse.size)).append("\n");
		sb.append("升级包大小:").append(transSizeToString(mUpdateResponse.target_size)).append("\n\n");
		String ok = null;
		String cancel = null;
		// A forced update reports -1 to the host and an optional one reports 1. The forced dialog
		// cannot be cancelled, and its negative button finishes the Activity.
		final boolean mustUpdate = isMustUpdate(mUpdateResponse);
		// 服务端控制强制升级
		if (mustUpdate) {
			sb.append("旧版本已过时,请更新最新版本.\n");
			ok = "理解并升级";
			cancel = "不更新";
			((IUpdateListener) context).onUpdateType(-1);
		} else {
			ok = "现在升级";
			cancel = "下次再说";
			((IUpdateListener) context).onUpdateType(1);
		}
		sb.append("更新内容").append("\n");
		sb.append(mUpdateResponse.updateLog);
		builder.setMessage(sb.toString());
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadAPK(mUpdateResponse, mustUpdate);
			}
		});
		if (!mustUpdate) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity) context).finish();
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.setCancelable(!mustUpdate);
		dialog.show();
	}

	/**
	 * Returns true only when the config's versionName exactly equals the offered version and
	 * forceUpdate is true; a parse error or missing key gives false. Example:
	 * {"versionName":"2.1","forceUpdate":true} gives true for version "2.1" and false for "2.2".
	 */
	private boolean isMustUpdate(UpdateResponse mUpdateResponse) {
		try {
			String json = "";
			if (updateType != null) {
				json = updateType;
			} else if (lastUpdateType != null) {
				json = lastUpdateType;
			}
			JSONObject jo = new JSONObject(json);
			if (jo.has("versionName") && jo.getString("versionName").equals(mUpdateResponse.version)) {
				return jo.getBoolean("forceUpdate");
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 下载APK
	 */
	protected void downLoadAPK(final UpdateResponse mUpdateResponse, final boolean mustUpdate) {
		// Only a forced update shows the progress dialog, and passing !mustUpdate (false) makes it
		// non-cancellable.
		if (mustUpdate) {
			RollProgressDialog.showNetDialog(context, !mustUpdate);
		}
		DownLoadNotification.addDownLoadNotification(context);
		GetFileRequest getFileRequest = new GetFileRequest(new DownloadCallBack() {
			int lastProgress = 0;
			long lastSize = 0;

			// Finishes the notification and opens the package installer on the saved file;
			// startActivityForResult needs the context to be an Activity.
			@Override
			public void doResult(File result) {
				DownLoadNotification.finishDownLoad(result);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + result.getAbsolutePath()),
						"application/vnd.android.package-archive");
				((Activity) context).startActivityForResult(i, INSTALL_REQUEST);
			}

			@Override
			public void doError(String msg) {
				DownLoadNotification.cancel();
				ToastShow.showMessage("更新下载失败");
				// The progress dialog is dismissed through runOnUiThread so it is touched on the
				// UI thread.
				if (mustUpdate) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RollProgressDialog.dismissNetDialog(context);
						}
					});
				}
			}

			@Override
			public void doLoadSize(long contentLength, long downloadSize) {
				int progress = (int) (100 * downloadSize / contentLength);
				// Notification updates need more than 102,400 new bytes and more than one
				// percentage point since the last one. Example: 250,000 of 10,000,000 bytes gives
				// 100*250000/10000000 = 2, so it moves from 0 to 2%.
				if (((downloadSize - lastSize) > 1024 * 100) && ((progress - lastProgress) > 1)) {
					lastSize = downloadSize;
					lastProgress = progress;
					DownLoadNotification.update(progress);
				}
			}
		}, FileUtil.getNewAppSaveDir(), mUpdateResponse.path, "dotaivideo" + System.currentTimeMillis() + "_"
				+ mUpdateResponse.version + ".apk");
		new Thread(getFileRequest).start();
	}

	/**
	 * 监听更新
	 * 
	 */
	public interface UpdateListener {

		/**
		 * 返回更新状态
		 * 
		 * @param updateStatus
		 *            详细状态
		 * @param updateInfo
		 *            更新信息
		 * @return true 由监听方处理更新提示；false 使用本类的更新提示
		 */
		public boolean onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
	}

	/**
	 * Formats a byte count as MB truncated to two decimals, or as KB below 1 MB; non-numeric input
	 * gives an empty string. Example: "5242880" gives "5.0MB". "512000" is 0.48 MB, so it falls to
	 * 100*512000/1024 = 50000, shown as "500.0KB".
	 */
	private String transSizeToString(String num) {
		String sSize = "";
		try {
			int mSize = Integer.parseInt(num);
			float vSize = (int) (100f * mSize / (1024 * 1024)) / 100f;
			if (vSize < 1) {
				sSize = ((int) (100f * mSize / (1024)) / 100f) + "KB";
			} else {
				sSize = vSize + "MB";
			}
		} catch (Exception e) {
			sSize = "";
		}
		return sSize;
	}

	/**
	 * Returns the listener's verdict, where true means it handles the prompt. With no listener it
	 * returns false so this class prompts. A null info is passed on as status 1.
	 */
	private boolean notifyUpdate(int updateSatus, UpdateResponse updateInfo) {
		if (null != mUpdateListener) {
			if (updateInfo == null) {
				return mUpdateListener.onUpdateReturned(1, null);
			} else {
				return mUpdateListener.onUpdateReturned(updateSatus, updateInfo);
			}
		}
		return false;
	}

}
