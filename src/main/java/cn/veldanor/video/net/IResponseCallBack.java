/*
 * Single-method callback through which a task hands back its result of type T.
 */
package cn.veldanor.video.net;

public interface IResponseCallBack<T> {

	public void onResponse(T response);

}
