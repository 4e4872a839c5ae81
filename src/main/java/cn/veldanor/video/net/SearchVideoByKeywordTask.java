/*
 * Runs a keyword video search off the main thread and hands the result to an IResponseCallBack in
 * onPostExecute. doInBackground searches with the first parameter's keyword through SearchUtil. It
 * yields null for a null response, a service error (after showing its Chinese description) or any
 * thrown exception, and the callback receives that null.
 */
package cn.veldanor.video.net;

import android.os.AsyncTask;

import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.searches.SearchesVideoByKeywordResult;
import cn.veldanor.video.search.util.SearchUtil;
import cn.veldanor.video.widget.ToastShow;

public class SearchVideoByKeywordTask extends AsyncTask<SearchesVideoByKeyword, Void, SearchesVideoByKeywordResult> {

	public static final String TAG = SearchVideoByKeywordTask.class.getSimpleName();

	IResponseCallBack<SearchesVideoByKeywordResult> mCallBack;

	public SearchVideoByKeywordTask(IResponseCallBack<SearchesVideoByKeywordResult> callBack) {
		mCallBack = callBack;
	}

	@Override
	protected SearchesVideoByKeywordResult doInBackground(SearchesVideoByKeyword... params) {

		SearchesVideoByKeywordResult result = null;

		try {
			// Only the first parameter is used; any further ones passed to execute are ignored.
			String text = params[0].getKeyword();
			JSONCreator base = SearchUtil.searchForKeysMessage(text);
			if (base == null) {
				result = null;
			} else if (base instanceof ErrorException) {//服务错误
				ToastShow.showMessage(((ErrorException) base).getDescription_cn());
				result = null;
			} else {
				result = (SearchesVideoByKeywordResult) base;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(SearchesVideoByKeywordResult result) {

		// The callback is optional; with null, the result is discarded.
		if (mCallBack != null) {
			mCallBack.onResponse(result);
		}

	}

}
