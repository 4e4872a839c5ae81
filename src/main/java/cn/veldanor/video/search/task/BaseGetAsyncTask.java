/*
 * Runs a single GET request in the background and delivers the parsed result to a callback on the
 * UI thread.
 */
package cn.veldanor.video.search.task;

import android.os.AsyncTask;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.util.SearchUtil;

public class BaseGetAsyncTask extends AsyncTask<RequestGetMessage, Void, JSONCreator> {
	public static final String TAG = BaseGetAsyncTask.class.getSimpleName();
	public interface CallBack {
		public void onResult(JSONCreator result);
		public JSONCreator onCreate();
	}
	
	private CallBack mCallBack;
	
	public BaseGetAsyncTask(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected JSONCreator doInBackground(RequestGetMessage... params) {
		// onCreate supplies the empty object that SearchUtil fills; only params[0] is sent, so any
		// extra requests are ignored.
		return SearchUtil.requestGetConnection(params[0], mCallBack.onCreate());
	}
	
	@Override
	protected void onPostExecute(JSONCreator result) {
		mCallBack.onResult(result);
	}
}
