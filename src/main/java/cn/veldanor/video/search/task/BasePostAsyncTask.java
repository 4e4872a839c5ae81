/*
 * Sends a single POST request in the background, the same way the GET task does, and returns the
 * parsed result to the callback on the UI thread.
 */
package cn.veldanor.video.search.task;

import android.os.AsyncTask;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.util.SearchUtil;

public class BasePostAsyncTask extends AsyncTask<RequestPostMessage, Void, JSONCreator> {
	public static final String TAG = BasePostAsyncTask.class.getSimpleName();
	public interface CallBack {
		public void onResult(JSONCreator result);
		public JSONCreator onCreate();
	}
	
	private CallBack mCallBack;
	
	public BasePostAsyncTask(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected JSONCreator doInBackground(RequestPostMessage... params) {
		// onCreate runs on the worker thread and supplies the object that SearchUtil fills; only
		// the first request is sent.
		return SearchUtil.requestPostConnection(params[0], mCallBack.onCreate());
	}
	
	@Override
	protected void onPostExecute(JSONCreator result) {
		mCallBack.onResult(result);
	}
}
