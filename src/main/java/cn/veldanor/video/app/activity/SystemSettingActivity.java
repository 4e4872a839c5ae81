/*
 * Settings screen for the download directory, the image cache, feedback, update checks, a rating
 * link and an ad toggle, with choices saved through WorkInfo keys. onCreate wires each control.
 * Picking a directory opens DirectoryChooserActivity, and its answer comes back in
 * onActivityResult. That either adopts the new path at once or goes through showMove, which copies
 * the old contents on an AsyncTask and removes them afterwards. The field currentDir is shared by
 * these steps, and rollDialog is shared by the delayed progress messages and the task's
 * completion.
 */
package cn.veldanor.video.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.util.FileCopyUtil;
import cn.veldanor.video.util.FileUtil;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * 設置选项
 * 
 */
@SuppressLint("NewApi")
public class SystemSettingActivity extends BaseActivity 
{
    public static final String TAG = SystemSettingActivity.class.getSimpleName();
    /**
     * Request code sent with the chooser intent and checked in onActivityResult to recognise its
     * answer.
     */
    private static final int REQUEST_DIRECTORY = 1234;
    private Button bt_modify;
    private TextView tv_dir;
    private Button bt_clean;
    private Button bt_feedback;
    private TextView tv_check_update;
    private TextView tv_valuation;
    /**
     * Download directory currently shown in tv_dir; a chosen directory is compared against it to
     * decide whether anything changes.
     */
    private String currentDir;
	/**
	 * Progress dialog during a move; the delayed runnables in showMove replace it and
	 * onPostExecute dismisses whichever instance is stored last.
	 */
	AlertDialog rollDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.box_activity_setting );
        bt_modify = ( Button ) findViewById( R.id.bt_modify );
        tv_dir = ( TextView ) findViewById( R.id.tv_dir );
        bt_clean = ( Button ) findViewById( R.id.bt_clean );
        bt_feedback = ( Button ) findViewById( R.id.bt_feedback );
        tv_check_update = ( TextView ) findViewById( R.id.tv_check_update );
        tv_valuation = ( TextView ) findViewById( R.id.tv_valuation );
        
        // 修改目錄
        bt_modify.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View v ) 
            {
                Intent chooserIntent = new Intent( SystemSettingActivity.this,
                        DirectoryChooserActivity.class );

                // Supplies the "directory_name" extra read by DirectoryChooserActivity.
                chooserIntent
                        .putExtra( "directory_name",
                        		"MyDotaVideos" );

                startActivityForResult( chooserIntent, REQUEST_DIRECTORY );
            }
        } );
        bt_feedback.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View v ) 
            {
                FeedbackAgent agent = new FeedbackAgent( SystemSettingActivity.this );
                agent.startFeedbackActivity();

            }
        } );
        bt_clean.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View v ) 
            {
                showClean();

            }
        } );
        tv_check_update.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View v ) 
            {
                doUpdate();
            }
        } );
        tv_valuation.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View v )
            {
                PersonHomeActivity.go( SystemSettingActivity.this );
                MobclickAgent.onEvent( SystemSettingActivity.this,
                        "well_received" );

            }
        } );
        // The stored flag is applied before the listener is attached, so restoring the initial
        // state does not write the preference back.
        CheckBox cb = ( CheckBox ) findViewById( R.id.cb_not_adview );
        cb.setChecked( WorkInfo.getBoolean( "adview_close" ) );
        cb.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView,
                    boolean isChecked ) 
            {
                WorkInfo.put( "adview_close", isChecked );

            }
        } );
        // Concatenating with "" always hands setText a String; a null path would display as
        // "null".
        currentDir = FileUtil.getDownloadPath();
        tv_dir.setText( "" + currentDir );

    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Results for other request codes get only the superclass handling.
        if( requestCode == REQUEST_DIRECTORY )
        {
            Logger.i( TAG,
                    String.format( "Return from DirChooser with result %d",
                            resultCode ) );

            // Only result code 1 is acted on; any other code leaves the directory as it was.
            if( resultCode == 1 )
            {
                // Choosing the current directory again does nothing. If the old directory exists
                // and lists at least one entry, the user is asked whether to move it. Otherwise
                // the new path is stored at once, so an empty or missing old directory switches
                // without a dialog.
                if (!currentDir.equals(data.getStringExtra("selected_dir"))) {

                    File f = new File(currentDir);
                    if (f.exists() && f.list().length > 0) {
                        showMove(currentDir, data.getStringExtra("selected_dir"));
                    } else {
                        currentDir = data.getStringExtra("selected_dir");
                        tv_dir.setText("" + currentDir);

                        WorkInfo.put("download_dir", currentDir);

                    }
                }
            }
        }
    }

    /**
     * Runs a manual update check on any network type. Auto popup is disabled, so the listener
     * decides what to show, and after each result the listener switches the check back to
     * wifi-only.
     */
    private void doUpdate() 
    {
        UmengUpdateAgent.setUpdateOnlyWifi( false );
        UmengUpdateAgent.update( this );
        UmengUpdateAgent.setUpdateAutoPopup( false );
        UmengUpdateAgent.setUpdateListener( new UmengUpdateListener() 
        {
            @Override
            public void onUpdateReturned( int updateStatus,
                    UpdateResponse updateInfo ) 
            {
                // Statuses other than the three handled show nothing but still reach the wifi-only
                // reset below.
                switch( updateStatus ) 
                {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(
                                SystemSettingActivity.this, updateInfo );
                        break;
                    case 1: // has no update
                        Toast.makeText( SystemSettingActivity.this,
                                "您已经是最新版本了", Toast.LENGTH_SHORT ).show();
                        break;
                    case 3: // time out
                        Toast.makeText( SystemSettingActivity.this, "检查最新版本超时",
                                Toast.LENGTH_SHORT ).show();
                        break;
                }
                UmengUpdateAgent.setUpdateOnlyWifi( true );

            }
        } );
    }

    /**
     * Deletes depth-first, removing each child before its parent, because File.delete only removes
     * empty directories. Only the top-level result is returned; a child that fails leaves its
     * parent non-empty, so the final delete then reports false. Exceptions are caught and also
     * give false. Example: directory a holding file b deletes b, then a, and returns true.
     */
    public boolean delete( String path )
    {
        boolean del = false;
        try 
        {
            File file = new File( path );
            if( file.isDirectory() ) 
            {
                File[] files = file.listFiles();

                for( File f : files ) 
                {
                    delete( f.getAbsolutePath() );
                }
            }
            del = file.delete();
        } 
        catch( Exception e ) 
        {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * Asks before clearing the directory from WorkInfo.getComicsSavePath(). The completion toast
     * appears only when delete returns true, so a partial clear shows no message.
     */
    public AlertDialog showClean() 
    {
        AlertDialog.Builder builder = null;
        // Below API level 15 the plain builder is used; from 15 on, the holo light theme is
        // passed.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) 
            builder = new AlertDialog.Builder( this );
        
        else 
            builder = new AlertDialog.Builder( this,
                    AlertDialog.THEME_HOLO_LIGHT );

        builder.setTitle( "要清除图片缓存吗？" );
        builder.setMessage( "缓存视频图片可有效节约您的流量，如果您的SD卡空间足够，建议不要清理图片缓存。" );
        builder.setPositiveButton( "清除",
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        if( delete( WorkInfo.getComicsSavePath() ) )
                        {
                            ToastShow.showMessage( "清理完成" );
                        }

                    }

                } );
        builder.setNegativeButton( "取消",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) 
                    {
                        dialog.dismiss();

                    }

                } );

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Non-cancelable dialog offering to move everything from currentDir to targetDir. The
     * parameter currentDir hides the field, which is why the field is later set through
     * SystemSettingActivity.this.
     */
    public AlertDialog showMove( final String currentDir, final String targetDir ) 
    {
        AlertDialog.Builder builder = null;
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) 
            builder = new AlertDialog.Builder( this );
        
        else 
            builder = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );

        // Back presses and outside touches cannot dismiss it; the user has to pick a button.
        builder.setCancelable( false );

        builder.setTitle( "是否将已下载数据移动到新的目录？" );
        builder.setMessage( "您目前的下载目录中存在已下载的数据，是否移动到新的下载目录？如果不移动，下载管理中将不能继续对原有的数据进行管理，需要您重新下载。" );
        builder.setPositiveButton( "移动", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // The TaskQue queue is destroyed before any file is copied.
                TaskQue.getQue( SystemSettingActivity.this ).destroy();
                rollDialog = RollProgressDialog.showNetDialog( SystemSettingActivity.this, "移动完成之前不能取消" );
                rollDialog.setCancelable( false );
                // Three delayed checks refresh the waiting text: after 10 s, 100 s and 10 × 60 ×
                // 1000 ms = 600 s. Each acts only while rollDialog is still showing, so once
                // onPostExecute dismisses it they do nothing. The first two show a new dialog and
                // store it in rollDialog, so later checks and onPostExecute act on the newest one;
                // the third only changes the message.
                new Handler().postDelayed( new Runnable()
                {
					
        			@Override
        			public void run() 
        			{
        				if( rollDialog.isShowing() )
        				{
        					rollDialog = RollProgressDialog.showNetDialog( SystemSettingActivity.this, "文件如果比较多的话，可能需要比较长的时间，请耐心等待~~" );
        	                rollDialog.setCancelable( false );
        				}
					}
				}, 10 * 1000 );
                new Handler().postDelayed( new Runnable()
                {
					
        			@Override
        			public void run() 
        			{
        				if( rollDialog.isShowing() )
        				{
        					rollDialog = RollProgressDialog.showNetDialog( SystemSettingActivity.this, "已经没有耐心了么？ 去喝杯茶看看电视先吧。" );
        	                rollDialog.setCancelable( false );
        				}
					}
				}, 100 * 1000 );
                new Handler().postDelayed( new Runnable()
                {
					
        			@Override
        			public void run() 
        			{
        				if( rollDialog.isShowing() )
        				{
        					rollDialog.setMessage( "看来您下了很多视频啊~！" );
        				}
					}
				}, 10 * 60 * 1000 );
                
                // The new path is saved, displayed and kept in the field before copying starts, so
                // all three hold targetDir whatever the copy's outcome.
                WorkInfo.put( "download_dir", targetDir );
                tv_dir.setText( targetDir );
                SystemSettingActivity.this.currentDir = targetDir;
                new AsyncTask<Void, Void, Boolean>()
                {

                    @Override
                    protected Boolean doInBackground( Void... params ) 
                    {
                        try 
                        {
                            // The old directory is deleted only after the copy returns; an
                            // IOException skips the deletion, so the old files stay in place. The
                            // result of delete does not affect the returned value.
                            FileCopyUtil.copyDirectiory( currentDir, targetDir );
                            delete( currentDir );
                        } 
                        catch( IOException e )
                        {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                    
                    @Override
                    protected void onPostExecute( Boolean result )
                    {
                        super.onPostExecute( result );
                        // Runs on the UI thread: shows the outcome toast, then dismisses the most
                        // recently stored progress dialog.
                        if( result )
                        {
                            ToastShow.showMessage( "移动完成" );
                        }
                        else 
                        {
                            ToastShow.showMessage( "移动出问题了，您也可以自己移动到新目录" );
                        }
                        if( rollDialog != null && rollDialog.isShowing() ) 
                        	rollDialog.dismiss();
					}
                    
                }.execute();
            }

        } );

        // Cancel only closes the dialog; the directory, the saved preference and the download
        // queue stay unchanged.
        builder.setNegativeButton( "取消", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick( DialogInterface dialog, int which ) 
            {
                dialog.dismiss();

            }

        } );

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

}
