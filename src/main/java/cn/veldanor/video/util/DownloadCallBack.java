/*
 * Receives download progress, the finished file, or an error message.
 */
package cn.veldanor.video.util;

import java.io.File;

public interface DownloadCallBack {
	void doLoadSize( long currentSize,long maxSize );
	void doResult( File file );
	void doError(String error );
}
