/*
 * Turns image URLs into local save paths and returns a cached bitmap from BitmapCacheUtil, or a
 * default image while a background load is queued. startLoader uses loadMap to keep at most one
 * pending load per path; each BitmapLoaderAsynTask fetches the file through loadAndSaveBitmap,
 * adds the bitmap to the cache with its creation time, and removes its own loadMap entry. A caller
 * gets the real bitmap only by asking again after the load has finished.
 */
package cn.veldanor.video.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.veldanor.video.app.WorkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapLoaderUtil {
	public static final String TAG = BitmapLoaderUtil.class.getSimpleName();
	
	public static final HashMap<String ,SoftReference<Bitmap>> bitmaps = new HashMap<String,SoftReference<Bitmap>>();
	/**
	 * Save path to queued or running task; the two-argument remove in run leaves the entry alone
	 * if a newer task has already replaced it.
	 */
	public static final ConcurrentHashMap<String ,BitmapLoaderAsynTask> loadMap = new ConcurrentHashMap<String,BitmapLoaderAsynTask>();

	public static Bitmap getBitmap( String comicId, String charpterId, String imageURL ){
		String savePath = getImageSavePath(comicId, charpterId, imageURL);
		return getBitmapBySavePath(savePath,imageURL);
	}
	
	public static Bitmap getBitmap( String comicId, String imageURL ){
		String savePath = getCoverImageSavePath(comicId, imageURL);
		return getCoverBySavePath(savePath,imageURL);
	}
	
	/**
	 * Unlike getBitmapBySavePath, startLoader runs inside an AsyncTask background call here, not
	 * on the calling thread.
	 */
	public static Bitmap getCoverBySavePath( final String savePath, final String imageUrl  ){
		Bitmap bm  = BitmapCacheUtil.get(savePath);
		if( bm == null ){
			 new AsyncTask<String, Void, Void>(){

				@Override
				protected Void doInBackground(String... params) {
					startLoader( params[0],params[1] );
					return null;
				}
				 
			 }.execute( savePath,imageUrl );
			 return WorkInfo.getDefaultCoverBitmap();
		}
		
		return bm;
	}
	
	public static Bitmap getBitmapBySavePath( String savePath, String imageUrl  ){
		Bitmap bm  = BitmapCacheUtil.get(savePath);
		if( bm == null ){
			startLoader(savePath,imageUrl);
		}else{
			return bm;
		}
		return WorkInfo.getDefaultBitmap();
	}

	/**
	 * Cases: no entry gives a new task; a waiting task is refreshed through updateTime, or
	 * replaced when updateTime finds it no longer queued; a finished task's entry is only removed,
	 * so no load starts on this call; a null lookup, from removal between containsKey and get,
	 * gives a new task.
	 */
	protected static final void startLoader(String savePath, String imageUrl) {
		if (!loadMap.containsKey(savePath)) {
			BitmapLoaderAsynTask task = new BitmapLoaderAsynTask( savePath, imageUrl, loadMap );
			BitmapLoadThreadTool.execute(task);
			loadMap.put(savePath, task);
		} else {
			BitmapLoaderAsynTask task = loadMap.get(savePath);
			if ((task!=null)&&(!task.isRunning())&&!task.isFinish ) {
				boolean needUpdate = false;
				needUpdate = BitmapLoadThreadTool.updateTime(task);
				if( !needUpdate ){
					task = new BitmapLoaderAsynTask( savePath, imageUrl, loadMap );
					BitmapLoadThreadTool.execute(task);
					loadMap.put(savePath, task);
				}
			}else if((task != null)&&(task.isFinished())){				
				loadMap.remove(savePath);
			}else if( task == null ){
				BitmapLoaderAsynTask task1 = new BitmapLoaderAsynTask( savePath, imageUrl, loadMap );
				BitmapLoadThreadTool.execute(task1);
				loadMap.put(savePath, task1);
			}
			
		}
	}

	/**
	 * Decodes an existing file first; if the file is new or does not decode, downloads the URL
	 * over it and decodes the saved bytes. Any exception is printed and the method returns null,
	 * or whatever was decoded before the failure.
	 */
	public static final Bitmap loadAndSaveBitmap( String savePath, String imageUrl ){
		Bitmap b = null;
		File file = new File( savePath );
		HttpURLConnection conn = null;
		FileOutputStream os = null;
		try{
			if( !file.getParentFile().exists() ){
				file.getParentFile().mkdirs();
			}
			if( !file.exists() ){
				// Creates an empty file before the download, so a failed download leaves an empty
				// file that the next call will fail to decode and fetch again.
				file.createNewFile();
			}else{
				b = BitmapFactory.decodeFile(savePath);
			}
			
			if( b == null ){
				URL webUrl = new URL( imageUrl );
				conn = (HttpURLConnection) webUrl.openConnection();
				conn.setConnectTimeout(10000);
				InputStream is = conn.getInputStream();
		        os = new FileOutputStream(file);
		        int len = -1;
		        byte [] buffer = new byte[1024];
		        while( ( len = is.read(buffer)) > 0 ){
		        	os.write(buffer, 0, len);
		        	os.flush();
		        }
		        is.close();
		        FileInputStream in = new FileInputStream( file );
		        b = BitmapFactory.decodeStream( in );
		        in.close();
			}
		}catch( Exception e ){
			e.printStackTrace();
		}finally {
			try {
				if( os != null ) os.close();
				conn.disconnect();
			} catch (Exception ignored) {
			}
		}
        
        return b;
	}
	
	/**
	 * Gives the path of a cover image stored directly under the item's folder; unlike
	 * getImageSavePath it creates no folders, which loadAndSaveBitmap does before writing.
	 */
	public static String getCoverImageSavePath( String comicId, String imageURL ){
		File file = new File( WorkInfo.getComicsSavePath()+File.separator+comicId );
		String savePath = file.getAbsolutePath()+File.separator+getImageNameByUrl( imageURL );
		return savePath;
	}
	
	/**
	 * Example: ".../a/img.01.jpg" gives "img.01.b"; a name starting with its only dot, ".jpg",
	 * keeps it and gives ".jpg.b"; a URL with no slash uses the whole string.
	 */
	private static String getImageNameByUrl( String imageURL ){
		int idx = imageURL.lastIndexOf("/");
		String name = imageURL.substring(idx+1);
		
		//去掉扩展名，统一改为 .b
		int pot = name.lastIndexOf(".");
		if( pot > 0 ){
			name = name.substring(0,pot);
		}

		return name+".b";
	}
	
	public static String getImageSavePath( String comicId, String charpterId, String imageURL){
		File file = new File( WorkInfo.getComicsSavePath()+File.separator+comicId+File.separator+charpterId );
		if(!file.exists() ) file.mkdirs();
		String savePath = file.getAbsolutePath()+File.separator+getImageNameByUrl( imageURL );
		return savePath;
	}
	
	/**
	 * Its time sets both the order in the loader queue and the last-use time given to the cache.
	 */
	public static class BitmapLoaderAsynTask implements BitmapLoadThreadTool.LoaderThread{
		private long time = -1;
		private boolean running = false;
		String mSavePath;
		String mImgURL;
		ConcurrentHashMap<String ,BitmapLoaderAsynTask> mLoadmap;
		private boolean isFinish = false;

		
		BitmapLoaderAsynTask( String savePath, String imgURL ,ConcurrentHashMap<String ,BitmapLoaderAsynTask> loadmap ){
			time = System.currentTimeMillis();
			mLoadmap = loadmap;
			mSavePath = savePath;
			mImgURL  = imgURL;
		}
		
		public boolean isRunning(){
			return running;
		}
		
		public boolean isFinished(){
			return isFinish;
		}

		@Override
		public void run() {
			// running and isFinish are set only here and are read by startLoader to decide whether
			// to reuse, refresh or replace this task.
			running = true;
			Bitmap bm = loadAndSaveBitmap( mSavePath, mImgURL ); 
			if( bm != null ){
				BitmapCacheUtil.add(mSavePath,new BitmapCacheUtil.BitmapCacheHelp( bm,time ) );
			}
			if( mLoadmap != null ){
				mLoadmap.remove(mSavePath, this);
			}
			running = false;
			isFinish = true;
		}

		@Override
		public long getCreatTime() {
			return time;
		}

		@Override
		public void updateTime() {
			time = System.currentTimeMillis();
		}
		
	}
}
