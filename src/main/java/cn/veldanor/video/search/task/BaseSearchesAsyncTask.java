/*
 * Runs one GET request in the background like the plain GET task, but keeps a tag given by the
 * caller and the request itself. The callback receives both with the result, so one callback can
 * tell several concurrent searches apart.
 */
package cn.veldanor.video.search.task;

import android.os.AsyncTask;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.util.SearchUtil;

public class BaseSearchesAsyncTask extends AsyncTask<RequestGetMessage, Void, JSONCreator> {
	public interface SearchesCallBack {
		public void onResult(String tag, RequestGetMessage message, JSONCreator result);
		public JSONCreator onCreate();
	}
	
	private SearchesCallBack mSearchesCallBack;
	private String tag = "";
	private RequestGetMessage message;
	
	public BaseSearchesAsyncTask(SearchesCallBack searchesCallBack, String tag) {
		mSearchesCallBack = searchesCallBack;
		this.tag = tag;
	}

	@Override
	protected JSONCreator doInBackground(RequestGetMessage... params) {
		// Stored here and read in onPostExecute, which runs only after doInBackground returns, so
		// the message is set by then.
		message = params[0];
		return SearchUtil.requestGetConnection(params[0], mSearchesCallBack.onCreate());
	}
	
	@Override
	protected void onPostExecute(JSONCreator result) {
		mSearchesCallBack.onResult(tag, message, result);
	}
}
