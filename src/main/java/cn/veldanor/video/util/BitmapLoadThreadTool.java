/*
 * Runs image loader tasks on a pool with 3 core threads whose waiting queue is ordered
 * newest-created first, then trims the waiting tasks to the 10 newest after each submission. A
 * timer started when the class loads calls BitmapCacheUtil.clearBitmap every 5 seconds after a
 * 5-second delay. updateTime lets a caller give a queued task a new creation time. Every queued
 * Runnable must be a LoaderThread, since the comparator and both methods cast to it.
 */
package cn.veldanor.video.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoadThreadTool {
	public static final String TAG = BitmapLoadThreadTool.class.getSimpleName();

	static{
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				BitmapCacheUtil.clearBitmap();
			}
		}, 5*1000, 5*1000);
	}
	
	public interface LoaderThread extends Runnable{
		long getCreatTime();
		void updateTime();
	}

	static Comparator<Runnable> newestFirst = new Comparator<Runnable>() {

		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			// Example: for tasks created at 100 and 200, compare returns a positive value, so the
			// task from 200 sorts first.
			return Long.compare(((LoaderThread)rhs).getCreatTime(), ((LoaderThread)lhs).getCreatTime());//新建的任务先执行
		}
	}; 

	private static PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(10, newestFirst);
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 0, TimeUnit.SECONDS,queue);

	/**
	 * Tasks trimmed from the queue are dropped without running; they are not requeued.
	 */
	public static void execute( LoaderThread run ){
		executor.execute(run);
		// 按创建时间从新到旧排序，只保留最新的10个等待任务
		List<LoaderThread> threadList = new ArrayList<>();
		for( Runnable task:queue  ){
			LoaderThread l = (LoaderThread) task;
			threadList.add(l);
			// Inserts l before the first entry whose time is not later than its own, keeping the
			// copy in descending time order; if none qualifies, l stays at the end where it was
			// added.
			for( int i=0; i< threadList.size(); i++ ){
				if( threadList.get(i).getCreatTime() <= l.getCreatTime() ){
					threadList.remove(l);
					threadList.add(i,l);
					break;
				}
			}
		}
		
		for( int i=10; i< threadList.size(); i++ ){
			queue.remove(threadList.get(i));
		}
	}
	
	/**
	 * Matches the queued task by equal creation time, not by identity. Returns true when a match
	 * exists, refreshing its time to now unless it is already the newest; returns false when no
	 * queued task has that time.
	 */
	public static boolean updateTime( LoaderThread task ){//任务不在等待队列中时返回false
		boolean needAdd = true;
		LoaderThread latestThread = null;
		long latestTime = -1;
		for( Runnable runtask: executor.getQueue()){
			latestTime = Math.max(latestTime, ((LoaderThread)runtask).getCreatTime());
			if( ((LoaderThread)runtask).getCreatTime() == task.getCreatTime() ){
				latestThread = ((LoaderThread)runtask);
			}
		}
		if( latestThread != null && latestTime == latestThread.getCreatTime() ){
			needAdd = true;
		}else if( latestThread != null && latestThread.getCreatTime() != latestTime){
			latestThread.updateTime();
			needAdd = true;
		}else{
			needAdd = false;
		}
		return needAdd;
	}
		
	
}
