/*
 * Shows one download progress notification and keeps its manager, notification, id and context in
 * static fields, so later calls change the same notification. addDownLoadNotification must come
 * first: update returns early without it, while finishDownLoad uses the fields without checks.
 * finishDownLoad cancels the current notification and posts it again under a new id, with a tap
 * action that opens the downloaded file as an Android package. cancel removes whichever id is
 * current.
 */
package cn.veldanor.video.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.lol.R;

import java.io.File;

public class DownLoadNotification {
	public static final String TAG = DownLoadNotification.class.getSimpleName();

	private static NotificationManager manager ;
	private static Notification notif;
	private static int id;
	private static Context context;
	
	public static void addDownLoadNotification( Context context ){
		
		Intent intent = new Intent( context, MainActivity.class );
	    PendingIntent pIntent = PendingIntent.getActivity( context, 0, intent, 0 );

		DownLoadNotification.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.icon72;
		notif.tickerText = "DotaI视频开始下载";
		notif.contentView = new RemoteViews(context.getPackageName(),R.layout.box_notification_progress);
		notif.contentIntent = pIntent;
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// Random id from 0 to 999999, stored so update, finishDownLoad and cancel reach this
		// notification.
		id = (int) (Math.random() * 1000000);
		manager.notify( id, notif );
	}
	
	public static void update(int p){
		if( notif!= null ){
			// Values above 100 are ignored; negative values are passed on unchanged.
			if( p<= 100 ){
				notif.contentView.setTextViewText( R.id.tv_progress, p+"%" );
				notif.contentView.setProgressBar( R.id.pb_download, 100,p,false);
				manager.notify( id, notif );
			}
			
		}
	}
	
	public static void finishDownLoad(File f){
		manager.cancel(id);
		
		// A fresh id, so the finished notice is posted as a new notification rather than as an
		// update to the cancelled one.
		id = (int) (Math.random() * 1000000);

		notif.tickerText = "DotaI视频下载完成";
		notif.contentView.setTextViewText( R.id.tv_progress, "100%");
		notif.contentView.setTextViewText( R.id.tv_message, "DotaI视频下载完成,点击安装");
		notif.contentView.setProgressBar( R.id.pb_download, 100,100,false);
		
		
		 Intent i = new Intent(Intent.ACTION_VIEW);
	     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     i.setDataAndType(Uri.parse("file://" + f.getAbsolutePath()),"application/vnd.android.package-archive");
	     PendingIntent pIntent = PendingIntent.getActivity( context, 0, i, 0 );
	     notif.contentIntent = pIntent;
		
		manager.notify( id, notif );
		
	}
	
	public static void cancel(){
		if( manager != null ){
			manager.cancel(id);
		}
	}
}
