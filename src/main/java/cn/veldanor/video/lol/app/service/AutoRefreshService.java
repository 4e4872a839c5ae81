/*
 * Runs a background service that, after noon each day, fetches one user's video list and posts a
 * notification for the most-viewed video newer than the last one seen. onStartCommand uses the
 * network check and the hour to decide when to queue an UPDATE message on mHandler. The handler
 * calls refreshLOL, which starts an async search. The search callback compares publish times
 * against the stored "lol_last_time" and records "refresh_time". The receiver starts the service
 * on connectivity broadcasts, and onDestroy starts it again. State shared between these calls
 * lives in WorkInfo keys and the updateTime field.
 */
package cn.veldanor.video.lol.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.videos.VideosFavoriteByUser;
import cn.veldanor.video.util.NetState;

import java.util.Calendar;
import java.util.Date;

public class AutoRefreshService extends Service {

	public static final String TAG = AutoRefreshService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Static timestamp that is never read or written by the code of this class.
	 */
	private static long refreshTime=0;
	
	/**
	 * Per-instance throttle: the time of the last immediate UPDATE, used to allow at most one
	 * every 20,000 ms.
	 */
	private long updateTime=0;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 检查网络的连接性。

		Calendar calenda=Calendar.getInstance();
		
		// When the check returns -1, nothing is scheduled.
		if (NetState.checkNetState(AutoRefreshService.this) == -1) {

			return super.onStartCommand(intent, Service.START_STICKY, startId);

		} else if (NetState.checkNetState(AutoRefreshService.this) == 0&&calenda.get(Calendar.HOUR_OF_DAY)>=12) {
			
			// When the check returns 0 and it is after noon, refresh now, unless an immediate
			// refresh was already queued within the last 20 seconds. This stops repeated start
			// commands from stacking requests.
			if(System.currentTimeMillis()-updateTime>20000){
				updateTime=System.currentTimeMillis();
				mHandler.sendEmptyMessage(UPDATE);
			}

			return super.onStartCommand(intent, Service.START_STICKY, startId);
		} else if(calenda.get(Calendar.HOUR_OF_DAY)>=12){
			
			// A missing stored time is treated as 100,000,000 ms (about 27.8 hours) ago. That is
			// always an earlier day, so the same-day check below fails and a refresh runs.
			long time = WorkInfo.getLong("refresh_time");
			if(time == 0)
				time = System.currentTimeMillis() - 100000000;
			
			
			Date date = new Date(time);
			Calendar updateCalendar = Calendar.getInstance();
			updateCalendar.setTime(date);
			
			// A refresh counts as done today only if its stored time falls on today's day of year
			// and at or after 12:00.
			if((calenda.get(Calendar.DAY_OF_YEAR) ==updateCalendar.get(Calendar.DAY_OF_YEAR))&&updateCalendar.get(Calendar.HOUR_OF_DAY)>=12){
				
				// 今天已刷新过，等到明天12点再刷新
				mHandler.removeMessages(UPDATE);
				// Setting DATE to day+1 lets the lenient Calendar roll over the month and year, so
				// 31 Dec becomes 1 Jan at 12:00. Seconds and millis are kept from now.
				calenda.set(calenda.get(Calendar.YEAR), calenda.get(Calendar.MONTH), calenda.get(Calendar.DATE)+1, 12, 0);
				mHandler.sendEmptyMessageDelayed(UPDATE, calenda.getTimeInMillis()-System.currentTimeMillis());
				
			}else{
				if(System.currentTimeMillis() - updateTime > 20000){
					updateTime=System.currentTimeMillis();
					mHandler.sendEmptyMessage(UPDATE);
				}
			}
			
			
		}else{
			// Before noon, replace any pending update with one due at 12:00 today. The delay is
			// noon minus the current time.
			mHandler.removeMessages(UPDATE);
			calenda.set(calenda.get(Calendar.YEAR), calenda.get(Calendar.MONTH), calenda.get(Calendar.DATE), 12, 0);
			mHandler.sendEmptyMessageDelayed(UPDATE, calenda.getTimeInMillis()-System.currentTimeMillis());
		}

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final static int UPDATE = 2;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the service.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Clears any other queued UPDATE so one delivery triggers one refresh.
			mHandler.removeMessages(UPDATE);
			refreshLOL();
		};
	};

	/**
	 * 刷新LOL
	 */
	private void refreshLOL() {

		VideosFavoriteByUser message = new VideosFavoriteByUser();
		message.setUser_id(UserInfo.lol_videos_id);
		BaseSearchesAsyncTask searchesAsyncTask = new BaseSearchesAsyncTask(mLolRefreshCallBack, "");
		searchesAsyncTask.execute(message);

	}

	/**
	 * Assumes the list is ordered newest first. The loop stops at the first video whose publish
	 * string is not greater than the stored lastTime.
	 */
	BaseSearchesAsyncTask.SearchesCallBack mLolRefreshCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public void onResult(String requestUrl, RequestGetMessage requestMessage, JSONCreator base) {
			// Read once before the loop, so comparisons use the old value even though the loop
			// overwrites the stored key.
			String lastTime = WorkInfo.getString("lol_last_time");
			if (base != null && !(base instanceof ErrorException)) {
				BaseSearchesResult result = (BaseSearchesResult) base;
				Video notifyVideo = null;
				int mostView = 0;
				for (int i = 0; i < result.getVideos().size(); i++) {
					// Stores the first video's publish time on each iteration, so the newest time
					// is saved whenever the list is non-empty.
					WorkInfo.put("lol_last_time", ((Video) result.getVideos().get(0)).getPublished());
					Video v = (Video) result.getVideos().get(i);
					// Publish times are compared as strings, ignoring case. This only orders
					// correctly if the format sorts lexically.
					if (v.getPublished().compareToIgnoreCase(lastTime) > 0) {
						// Written only when at least one new video is found. The next
						// onStartCommand reads it to skip today's remaining refreshes.
						WorkInfo.put("refresh_time", System.currentTimeMillis());
						// Keeps the new video with the highest view count. On a tie, the earlier
						// one in the list wins.
						if (v.getView_count() > mostView) {
							mostView = v.getView_count();
							notifyVideo = v;
						}
					} else {
						break;
					}
				}
				if (notifyVideo != null)
					hasUpdate(notifyVideo);
			}else{
				// On a null or error result, retry after 3,600,000 ms (one hour).
				mHandler.removeMessages(UPDATE);
				mHandler.sendEmptyMessageDelayed(UPDATE, 3600000);
			}
		}

		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Starts the service again as soon as it is destroyed.
		startService(new Intent(this, AutoRefreshService.class));
	}

	public static class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info = cm.getActiveNetworkInfo();

			// A connected WiFi network advances the download queue; otherwise the queue is
			// destroyed.
			if (infoWifi.isConnected()) {
				TaskQue.getQue(context).downNext();
			} else {
				TaskQue.getQue(context).destroy();
			}
			// Any active network starts the service, which reruns the scheduling in
			// onStartCommand.
			if(info!=null){
				context.startService(new Intent(context, AutoRefreshService.class));
			}
		}

	}

	protected void hasUpdate(Video v) {
		Intent intent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		final NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.icon72, v.getTitle(), System.currentTimeMillis());
		notif.contentView = new RemoteViews(getPackageName(), R.layout.box_newv_notifycation);
		notif.contentView.setTextViewText(R.id.tv_title, v.getTitle());
		notif.contentView.setTextViewText(R.id.tv_view_count, "已有" + v.getView_count() + "人在你前面看了");
		notif.contentIntent = pIntent;
		notif.flags = Notification.FLAG_AUTO_CANCEL;

		// Random id in [0, 999999], so successive notifications normally don't replace each other.
		// The id is captured for the delayed cancel.
		final int id = (int) (Math.random() * 1000000);
		manager.notify(id, notif);

		// 一分钟后自动移除通知
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.cancel(id);
			}
		}, 60000);
	}
}
