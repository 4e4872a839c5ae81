/*
 * Serializable request that returns its complete GET URL, parameters included, from getURL.
 */
package cn.veldanor.video.search;

import java.io.Serializable;

public interface RequestGetMessage extends Serializable{
	public abstract String getURL();
}
