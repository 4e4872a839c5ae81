/*
 * Downloads one HTTP resource into saveDir/fileName and reports progress, success and errors
 * through a DownloadCallBack. init prepares the target and moves any existing file aside under a
 * date-prefixed name; execute then streams the response body into the target. On error, doerror
 * and checkFileSave delete the partial file and move the backup back; the finally block then
 * removes the backup path. run lets the request be handed to a thread, and cacel needs execute to
 * have opened the connection first.
 */
package cn.veldanor.video.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetFileRequest implements Runnable{
	public static final String TAG = "GetFileRequest";
	
	String fileURL = "";
	String saveDir = "";
	String fileName = "";	
	HttpURLConnection conn;
	DownloadCallBack sucCallBack;
	
	File file;
	URL url;
	String rename_file = null;
	
	public GetFileRequest(DownloadCallBack lis,String dir,String furl,String fname){
		sucCallBack = lis;
		fileURL = furl;
		saveDir = dir;
		fileName = fname;
		
	}
	
	public File execute(){
		if (!init())
	     {
			return null;
	     }
	     
	     FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Everything after the first "=" is URL-encoded as one value, including any later "&"
			// and "=", e.g. "?u=a b" becomes "?u=a+b".
			int index = fileURL.indexOf("=");
			
			if (index != -1) {
				String front = fileURL.substring(0, index);
				Log.d(TAG, front);
				String last = fileURL.substring(index);
				Log.d(TAG, last);
				last = URLEncoder.encode(fileURL.substring(index+1));
				
				fileURL = front+"="+last;
			}
			
			url = new URL(fileURL);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestProperty("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:21.0) Gecko/20100101 Firefox/21.0");

			InputStream is = conn.getInputStream();
			// getContentLength gives -1 when the length is unknown, and that value is passed to
			// doLoadSize as the total.
			long totalsize =  conn.getContentLength();
			byte[] buffer = new byte[1024];
			int length = -1;
			int sum = 0;
	        	while ((length= is.read(buffer)) > 0) {
	        		out.write(buffer, 0, length);
	        		out.flush();
	        		sum  += length;
	        		if (sucCallBack!=null) {
	        			sucCallBack.doLoadSize(totalsize,sum);
				}
	           }
	        	if (sucCallBack!=null) {
	        		sucCallBack.doResult(file);	
			}
	        

		} catch (Exception e) {
			e.printStackTrace();
			doerror(e.getMessage());
		} finally {
			try {
				 // After a failure, checkFileSave has already moved the backup back, so this
				 // delete finds nothing; after success it removes the old copy.
				 if (rename_file != null) {
				 	File del = new File(rename_file);
				 	del.delete();
				 }
				out.close();
			} catch (Exception e) {
			}

		}
	    
		// The File is returned after a failure too; only the callback tells the caller whether the
		// download worked.
		return file;
	}
	
	private boolean init() {
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		file = new File(saveDir + File.separator + fileName);
		
		// For example, "a.mp4" becomes "<yyyyMMdd>a.mp4", which keeps the old content until the
		// download ends.
		if (file.exists()) { // 做文件重命名
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String now = sdf.format(new Date());
			
			File rename = new File(saveDir + File.separator + now + fileName);	
			file.renameTo(rename);
			
			rename_file = rename.getAbsolutePath();
			
		}
		
		file = new File(saveDir + File.separator + fileName);
		
		Log.d(TAG, file.getAbsolutePath());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				doerror("文件下载失败");
				
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private void doerror(String msg){
		checkFileSave();
		
		if (sucCallBack!=null) {
			 sucCallBack.doError(msg);
		}
	}
	private void checkFileSave(){
		if (file.exists() ) {
			file.delete();
		}
		if (rename_file != null) {
			File rename = new File(rename_file);
			rename.renameTo(file);
		}
	}
	@Override
	public void run() {	
		execute();
	}
	
	public void cacel(){
		conn.disconnect();
		checkFileSave();
	}
 
}
