/*
 * Request that supplies its URL and its parameters separately, through getURL and getParams.
 */
package cn.veldanor.video.search;

public interface RequestPostMessage {
	public abstract String getURL();

	public abstract String getParams();
}
