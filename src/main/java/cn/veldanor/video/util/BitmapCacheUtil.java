/*
 * Keeps decoded bitmaps in memory by save path, with each path's last-use time and a
 * most-recent-first list of up to 30 paths that shields entries from eviction. add and get both
 * move the path to the front of that list; get also refreshes the use time or drops a recycled
 * bitmap. clearBitmap, run every 5 seconds by BitmapLoadThreadTool's timer, recycles old
 * unshielded bitmaps once more than 30 paths are tracked. All state is static and shared, and the
 * public methods lock on the class.
 */
package cn.veldanor.video.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCacheUtil {
	public static final String TAG = BitmapCacheUtil.class.getSimpleName();

	//微引用缓存map
	private final static ConcurrentHashMap<String, Bitmap> mWeakBitmapMap = new ConcurrentHashMap<String, Bitmap>(); 
	/**
	 * Serves both as the length cap of hardRF and as the number of tracked paths above which
	 * clearBitmap starts evicting.
	 */
	private static final int CacheSize = 30;
	/**
	 * Last-use time in milliseconds per path; add stores the loader task's creation time here, not
	 * the moment of insertion.
	 */
	private final static HashMap<String, Long> mBitmapUse = new HashMap<String, Long>(); 
	/**
	 * Minimum age in milliseconds before an unshielded bitmap may be recycled.
	 */
	private final static int ClearTime = 4*1000;
	
	/**
	 * Scratch list for clearBitmap, emptied before and after each pass so it holds nothing between
	 * calls.
	 */
	private static final List<String> paths = new ArrayList<String>();
	
	//硬引用列表
	private static ArrayList<String> hardRF = new ArrayList<String>();
	
	public static class BitmapCacheHelp{
		public Bitmap bm;
		public long createTime;
		public BitmapCacheHelp( Bitmap bm,long createTime ){
			this.bm = bm; this.createTime = createTime;
		}
	}
	
	public static synchronized void add( String bitmapPath,BitmapCacheHelp bm) {
		mWeakBitmapMap.put(bitmapPath, bm.bm);
		mBitmapUse.put(bitmapPath, bm.createTime);
		addInHF( bitmapPath );
	}
	
	public static synchronized Bitmap get( String bitmapPath ) {
		Bitmap bm = null;
		if(mWeakBitmapMap.containsKey(bitmapPath)) {
			bm = mWeakBitmapMap.get(bitmapPath);
			if(bm != null && !bm.isRecycled()) {
				mBitmapUse.put(bitmapPath, System.currentTimeMillis());
			}else{
				mBitmapUse.remove(bitmapPath);
				mWeakBitmapMap.remove( bitmapPath );
				return null;
			}
		}
		// Runs on a miss too, so paths with no bitmap still take a slot in the recent list.
		addInHF( bitmapPath );
		return bm;
	}
	
	/**
	 * Example: with 30 paths held and a new path, index 29 is dropped and the new path goes to
	 * index 0; a known path is moved from its index to 0.
	 */
	private static synchronized void addInHF( String path ){
		int index = isInHF(path);
		synchronized (TAG) {
			if( index != -1 ){
				hardRF.remove(index);
				hardRF.add(0,path);
			}else{
				if( hardRF.size() == CacheSize ) {
					hardRF.remove( CacheSize-1 );
				} 
				hardRF.add(0, path);
			}	
		}
	}
	
	private static synchronized int isInHF( String path ){
		synchronized (TAG) {
			for ( int i=0;i<hardRF.size();i++) {
				
				if( path.equals( hardRF.get(i) )) return i;
			}	
			return -1;
		}
	}
	
	
	private static void printHF(){
		for( int i=0; i<hardRF.size();i++ ){
			System.out.println( hardRF.get(i) );
		}
	}
	
	public static synchronized void clearBitmap() {
		paths.clear();
		Set<String> keySet = mBitmapUse.keySet();
		long minUpdateTime = System.currentTimeMillis();
		
		// Example: with 33 tracked paths, num starts at 33 and the loop stops after checking 3
		// keys, so each pass considers at most size minus 30 paths, in the map's iteration order.
		if( keySet.size() > CacheSize ){
			int num = keySet.size();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String path = iterator.next();
				num--;
				if((minUpdateTime-mBitmapUse.get(path) > ClearTime)&&(isInHF(path)==-1)) {
					paths.add(path);
				}
				if( num == CacheSize ) break;
			}
		}
		
		// Recycles before removing so the bitmap's memory is released; both maps lose the path
		// together.
		for( String path: paths){
			if(mWeakBitmapMap.containsKey(path)) {
				Bitmap bm = mWeakBitmapMap.get(path);
				if(bm != null)
					bm.recycle();
				mWeakBitmapMap.remove(path);
				mBitmapUse.remove(path);
			}
		}
		paths.clear();
	}
}
