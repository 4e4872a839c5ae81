/*
 * Runs app startup work. In the background it copies the bundled help database into place unless
 * the "box" flag is already set, then posts UPDATE to mUpdateHandler. On that handler's thread,
 * doUpdate reads online config, may request the user's info and registers a config listener.
 * Finishing is signalled by INSTALL_FINISH posted to mUpdateHandler, which records the state and
 * forwards the message, with any result object, to the handler the caller supplied. The state
 * field follows these steps in order: help, engine, first load, finish.
 */
package cn.veldanor.video.search.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.db.DataBaseHelp;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.users.UsersMyInfo;
import cn.veldanor.video.search.users.UsersMyInfoResult;
import cn.veldanor.video.search.videos.VideosFavoriteByUserResult;
import cn.veldanor.video.util.NetState;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class InstallTask extends AsyncTask<Context, Integer, Void> {
	public static final String TAG = InstallTask.class.getSimpleName();
	public static final int INSTALL_HELP = 1;
	public static final int INSTALL_ENGINE = 2;
	public static final int INSTALL_FIRSTLOAD = 3;
	public static final int INSTALL_FINISH = 4;
	/**
	 * Holds the current step constant, and is 0 before doInBackground starts; it is written both
	 * from the worker thread and from mUpdateHandler.
	 */
	private int state = 0;
	/**
	 * Message code that triggers doUpdate; it differs from the INSTALL_* codes 1 to 4, so the
	 * switch in mUpdateHandler can tell them apart.
	 */
	private final int UPDATE = 0x79;
	private UmengOnlineConfigureListener updateListener;
	
	Handler mHandler;
	Context context;

	public InstallTask(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
	}

	@Override
	protected Void doInBackground(Context... params) {
		// Uses the Context passed to execute rather than the constructor's; doUpdate later uses
		// the constructor's context.
		Context context = params[0];
		state = INSTALL_HELP;
		installHelpFile(context);

		state = INSTALL_ENGINE;
		installPlayEngine(context.getApplicationContext());

		state = INSTALL_FIRSTLOAD;
		// Hands off to the handler's thread instead of calling doUpdate here, so doUpdate, which
		// starts a BasePostAsyncTask, runs on that thread rather than on the worker.
		mUpdateHandler.sendEmptyMessage(UPDATE);
		

		return null;
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs InstallTask; that thread must have a looper.
	 */
	Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Every finishing path ends here: msg.obj, which is either a
			// VideosFavoriteByUserResult or null, is forwarded unchanged to the caller's handler
			// under the same code.
			case INSTALL_FINISH:
				state = INSTALL_FINISH;
				mHandler.obtainMessage(INSTALL_FINISH, msg.obj).sendToTarget();
				break;
			case UPDATE:
				doUpdate();
				break;
			}
		}
		
	};
	
	NetState.INetCallBack mNetCallBack = new NetState.INetCallBack() {
		@Override
		public void onNoneNet() {
		}
		
		@Override
		public void onConfirm() {
		}

		@Override
		public void onCancel() {
		}
		
	};
	
	/**
	 * Any failure, whether null or an ErrorException, clears UserInfo.user, while success stores
	 * the parsed user. In every case it then calls searchesVideosFavoriteByUser, which finishes
	 * startup with no result.
	 */
	BasePostAsyncTask.CallBack mUsersMyInfoCallBack = new BasePostAsyncTask.CallBack() {
		public void onResult(JSONCreator result) {
			if (result == null) {
				UserInfo.user = null;
			} else if ((result instanceof ErrorException)) {
				UserInfo.user = null;
			} else {
				UsersMyInfoResult messageResult = (UsersMyInfoResult) result;
				UserInfo.user = messageResult.getUser();
			}
			searchesVideosFavoriteByUser();
		}
		
		public JSONCreator onCreate() {
			return new UsersMyInfoResult();
		}
	};
	
	BaseGetAsyncTask.CallBack videosFavoriteCallBack = new BaseGetAsyncTask.CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			// A null result (no network) shows a toast and an ErrorException finishes silently;
			// both post INSTALL_FINISH with a null obj, while success passes the parsed favourites
			// as obj.
			if (result == null) {
				ToastShow.showMessage("网络不给力哦");
				mUpdateHandler.obtainMessage(INSTALL_FINISH, null).sendToTarget();
			} else if (result instanceof ErrorException) {
				mUpdateHandler.obtainMessage(INSTALL_FINISH, null).sendToTarget();
			} else {
				VideosFavoriteByUserResult messageResult = (VideosFavoriteByUserResult) result;
				mUpdateHandler.obtainMessage(INSTALL_FINISH, messageResult).sendToTarget();
			}
		}

		@Override
		public JSONCreator onCreate() {
			return new VideosFavoriteByUserResult();
		}
		
	};

	private void installPlayEngine(Context applicationContext) {
		
	}

	private void installHelpFile(Context context) {
		// The "box" flag is set by copyFile, so once a copy has started this whole step is skipped
		// on later runs.
		if (!WorkInfo.getBoolean("box")) {
			try {
				// The help database lives at the app's database path under the name help.box; its
				// parent directory is created first because createNewFile throws when the
				// directory is missing.
				File file = context.getDatabasePath("help.box");
				File dir = file.getParentFile();
				if (!dir.exists())
					dir.mkdirs();

				if (!file.exists()) {
					file.createNewFile();

					copyFile(context, file);

				} else {
					try {
						// Opening a DAO through the helper checks that the existing file is
						// usable; any exception replaces it with a fresh copy from assets.
						DataBaseHelp.getHelper(context).getUsersDao();

					} catch (Exception e) {
						file.delete();
						file.createNewFile();

						copyFile(context, file);
					}
				}

			} catch (Exception e) {
				// Failures are only logged, and doInBackground goes on to the next step
				// regardless.
				e.printStackTrace();

			}
		}
	}

	private void copyFile(Context context, File file) {
		// The flag is written before copying, so it stays true even if the copy below throws an
		// IOException.
		WorkInfo.put("box", true);
		try {
			InputStream in = context.getAssets().open("help.box");
			OutputStream out = new FileOutputStream(file);
			// Copies the asset in 4096-byte chunks; read returns -1 at the end of the asset.
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void requestUserInfo() {
		RequestPostMessage message = new UsersMyInfo();

		// An access token of "-1" means the user is not signed in; in that case no user info is
		// requested and INSTALL_FINISH is posted 2000 ms later with a null obj.
		if (!UserInfo.ACCESS_TOKEN.equals("-1")) {
			new BasePostAsyncTask(mUsersMyInfoCallBack).execute(message);
		} else {
			mUpdateHandler.sendEmptyMessageDelayed(INSTALL_FINISH, 2000);
		}
	}

	@Override
	protected void onCancelled() {
		
	}
	
	private void searchesVideosFavoriteByUser() {
		// Posts INSTALL_FINISH with a null result straight away, which ends startup after the
		// user-info step.
		mUpdateHandler.obtainMessage(INSTALL_FINISH, null).sendToTarget();
	}
	
	public void doUpdate() {
		// The online value picks the adview flag, but the put(true) that follows replaces it, so
		// the stored flag ends up true either way.
		if (MobclickAgent.getConfigParams(context, "adview").equals("true")) {
			WorkInfo.put("adview", true);
		} else {
			WorkInfo.put("adview", false);
		}
		WorkInfo.put("adview", true);

		// User info is requested only when a client id is present.
		if (!UserInfo.CLIENT_ID.equals("")) {
			requestUserInfo();
		}

			MobclickAgent.updateOnlineConfig(context);
		
		MobclickAgent.setOnlineConfigureListener(updateListener = new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject data) {
				// Logging is switched on only for the length of this callback and switched off
				// again at its end.
				Logger.setLog(true);
				
				String id=MobclickAgent.getConfigParams(context, "client_id");
				String secret=MobclickAgent.getConfigParams(context, "client_secret");
				
				if (MobclickAgent.getConfigParams(context, "adview").equals("true")) {
					WorkInfo.put("adview", true);
				} else {
					WorkInfo.put("adview", false);
				}
				// As in doUpdate, this overrides the online value, so adview is always stored as
				// true.
				WorkInfo.put("adview", true);

				// An empty client_id from online config leaves the current CLIENT_ID and
				// CLIENT_SECRET unchanged; otherwise both are replaced together.
				if(!id.equals("")){
					
					UserInfo.CLIENT_ID=id;
					UserInfo.CLIENT_SECRET=secret;
				}
				Logger.d("" + id);
				
				Logger.setLog(false);
			}
		});
		
		// No automatic update dialog is shown, and updates are checked on any network, not only
		// Wi-Fi.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
	}
}
