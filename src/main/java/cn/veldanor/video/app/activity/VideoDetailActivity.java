/*
 * Shows one video's detail screen: a resizable player above a detail fragment, with playback in
 * three qualities and per-quality download queuing. Startup initializes the player engine on a
 * background task, then refresh() reads the video and user from the intent, builds the play URLs,
 * wires the controller and loads the fragment. Playback starts when the preview's play button is
 * tapped; onPlay(Type) switches quality while keeping the current position, and the stored
 * play_type preference picks the first quality. Download clicks in the controller's path chooser
 * request a segment list for one format, sum the segment sizes and queue a download record.
 * Leaving with back saves the position to the watch history.
 */
package cn.veldanor.video.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.veldanor.video.app.BaseFragmentActivity;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.adapter.MyAdViewListener;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.app.fragment.FavoriteControllerHelp;
import cn.veldanor.video.app.fragment.VideoDetailFragment;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.comments.CommentsByVideoResult;
import cn.veldanor.video.search.searches.SearchesPlayPath;
import cn.veldanor.video.search.searches.SearchesPlayPath3GPHDResult;
import cn.veldanor.video.search.searches.SearchesPlayPathHd2Result;
import cn.veldanor.video.search.searches.SearchesPlayPathMP4Result;
import cn.veldanor.video.search.searches.SearchesPlayPathResult;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.search.videos.VideosShowBasic;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;
import cn.veldanor.video.widget.VolumAndBrightnessPopupWindow;

import com.baidu.mobads.AdView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MiniPlayerPathChoose;
import io.vov.vitamio.widget.OnPlayListener;
import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;

import java.util.List;

/**
 * Implements the controller's quality and segment callbacks and the player's info events; mType,
 * currentPosition and currentPage are the shared playback state these callbacks read and update.
 */
public class VideoDetailActivity extends BaseFragmentActivity implements OnPlayListener, MediaPlayer.OnInfoListener {
    public static final int REQUEST = 1000001;
    DisplayMetrics metrics;
    private WindowManager.LayoutParams mDecorLayoutParams;
    private Video mVideo;
    private User mUser;
    private int position;
    /**
     * Existing download records per quality, loaded in initDate, replaced when a download is
     * queued, and handed to the path chooser in initView.
     */
    private VideoDInfo normVideoDInfo;
    private VideoDInfo highVideoDInfo;
    private VideoDInfo supeVideoDInfo;
    private VideosShowBasic mVideosShowBasic;
    private VHMediaController mVitamioController;
    private TextView tv_buffer_progress;
    private TextView tv_toast;
    private VHVideoView vitamio_play;
    private final int ANI_START = 101;
    TranslateAnimation start;
    private final int ANI_END = 102;
    TranslateAnimation end;
    private RelativeLayout rl_play;
    private boolean isStart = true;
    /**
     * Play URLs for the three qualities, rebuilt by initDate on each refresh and picked by
     * onPlay(Type).
     */
    private String url_norm = "";
    private String url_high = "";
    private String url_high2 = "";
    /**
     * Runs the resume banner: ANI_START slides tv_toast into view and schedules ANI_END five
     * seconds later, which slides it back out and hides it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANI_START:
                    tv_toast.setAnimation(start);
                    start.startNow();
                    tv_toast.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(ANI_END, 5000);
                    break;
                case ANI_END:
                    tv_toast.setAnimation(end);
                    end.startNow();
                    tv_toast.setVisibility(View.GONE);
                    break;
            }
        }

        ;
    };
    /**
     * 视频详情数据获取器
     */
    private VideoDetailFragment mVideoDetailFragment;
    private FrameLayout fl_content;
    private RadioGroup rg_tabs;
    private FrameLayout fl_load;
    private ProgressBar pb_load;
    /**
     * Set in onPause once the player exists, so onResume seeks back to the saved position instead
     * of calling resume().
     */
    boolean canResume = false;
    /**
     * Chooses the message by the extra code: 1 shows a playback-failed message, 200 an
     * unsupported-video message, and any other code first re-initializes the engine if needed,
     * then asks the user to restart the app. Returning true marks the error as handled, and state
     * becomes Error.
     */
    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.d("播放视频时出现了错误->what is " + what + "  extra is " + extra);
            switch (extra) {
                case 1:
                    ToastShow.showMessage("视频播放失败");
                    break;

                case 200:
                    ToastShow.showMessage("该视频暂时不支持~");
                    break;
                default:
                    if (!Vitamio.isInitialized(VideoDetailActivity.this)) {
                        Vitamio.initialize(VideoDetailActivity.this);
                    }
                    ToastShow.showMessage("无法播放该视频，请重启应用再试试");
                    break;
            }
            state = Error;
            return true;
        }
    };
    /**
     * Player states held in state; the error listener sets Error and the prepared listener sets
     * Playing.
     */
    private final int Stop = -1;
    private final int Ide = 0;
    private final int Loading = 1;
    private final int Playing = 2;
    private final int Error = -2;
    private int state = Ide;
    private final int MSG_WHAT_REFRESH_PRO = 100;
    private final int MSG_WHAT_LOADED = -100;
    /**
     * Per-format download lookup tasks. A non-null task makes a repeat click on that quality do
     * nothing; a callback clears its task only on a null or error result, and refresh() clears all
     * of them.
     */
    private BaseGetAsyncTask mPlayPathHdTask;
    private BaseGetAsyncTask mPlayPath3GPTask;
    private BaseGetAsyncTask mPlayPathHd2Task;
    private SearchesPlayPathResult mPlayPathM3U8Result;
    private BaseGetAsyncTask mPlayPathM3U8Task;
    /**
     * At the end of the stream the player pauses and rewinds to zero instead of stopping, leaving
     * the same video ready to play again.
     */
    MediaPlayer.OnCompletionListener mVitamioCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.pause();
            mp.seekTo(0);
        }
    };
    /**
     * Fires once the source set in playinvitamio is ready: keeps the screen on while playing,
     * hides the loading overlay and starts playback.
     */
    MediaPlayer.OnPreparedListener mVitamioOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setScreenOnWhilePlaying(true);
            vitamio_play.requestFocus();
            state = Playing;
            fl_load.setVisibility(View.GONE);
            vitamio_play.start();
        }
    };
    /**
     * Writes the buffer percentage into the loading overlay, so 45 shows as "45%"; onPlay replaces
     * this text with a switching notice when quality changes.
     */
    MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer player, int progress) {
            tv_buffer_progress.setText(progress + "%");
        }
    };
    /**
     * Set when buffering starts during playback, so buffering end restarts only a player that
     * onInfo itself paused.
     */
    private boolean needResume;
    /**
     * Handles the format-6 play path lookup. On success the result is kept and playback starts in
     * the quality stored under play_type: 0 is GPHD, 1 MP4HD, 2 HD2, anything else GPHD. On a null
     * or error result it sends the same request again with itself as the callback, so it keeps
     * retrying until a result arrives.
     */
    BaseGetAsyncTask.CallBack mPlayPathSearchCallBackM3U8 = new BaseGetAsyncTask.CallBack() {

        @Override
        public void onResult(JSONCreator result) {
            if (result != null && !(result instanceof ErrorException)) {
                mPlayPathM3U8Result = (SearchesPlayPathResult) result;
                switch (WorkInfo.getInt("play_type")) {
                    case 0:
                        onPlay(Type.GPHD);
                        break;
                    case 1:
                        onPlay(Type.MP4HD);
                        break;
                    case 2:
                        onPlay(Type.HD2);
                        break;
                    default:
                        onPlay(Type.GPHD);
                        break;
                }
            } else {
                SearchesPlayPath message = new SearchesPlayPath();
                message.setFormat(6);
                message.setVideo_id(mVideo.getId());
                mPlayPathM3U8Task = new BaseGetAsyncTask(mPlayPathSearchCallBackM3U8);
                mPlayPathM3U8Task.execute(message);
            }
        }

        @Override
        public JSONCreator onCreate() {
            return new SearchesPlayPathResult();
        }
    };
    /**
     * Progress dialog shown while the engine initializes; install's onPostExecute dismisses it.
     */
    AlertDialog dialog;
    /**
     * 普清资源播放地址
     */
    private SearchesPlayPath3GPHDResult mSearchesPlayPath3GPHDResult;
    /**
     * 超清资源播放地址
     */
    private SearchesPlayPathHd2Result mSearchesPlayPathHd2Result;
    /**
     * 高清资源播放地址
     */
    private SearchesPlayPathMP4Result mSearchesPlayPathMP4Result;
    /**
     * Guard flags checked by the download click listeners together with the matching task fields.
     */
    boolean normDownloading = false;
    /**
     * Requests the format-4 segment list; its callback queues a normal-quality download.
     */
    View.OnClickListener mNormDownListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (normDownloading || mPlayPath3GPTask != null) {
                return;
            }
            mPlayPath3GPTask = new BaseGetAsyncTask(mPlayPathSearchCallBack3GP);
            SearchesPlayPath message = new SearchesPlayPath();
            message.setFormat(4);
            message.setVideo_id(mVideo.getId());
            mPlayPath3GPTask.execute(message);
        }
    };

    boolean superDownloading = false;
    boolean hignDownloading = false;
    /**
     * Requests the format-1 segment list; its callback queues a high-quality download.
     */
    View.OnClickListener mHighDownListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (hignDownloading || mPlayPathHdTask != null) {
                return;
            }
            mPlayPathHdTask = new BaseGetAsyncTask(mPlayPathSearchCallBackhd);
            SearchesPlayPath messagehd = new SearchesPlayPath();
            messagehd.setFormat(1);
            messagehd.setVideo_id(mVideo.getId());
            mPlayPathHdTask.execute(messagehd);
        }
    };
    /**
     * Requests the format-7 segment list; its callback queues a super-quality download.
     */
    View.OnClickListener mSuperDownListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPlayPathHd2Task != null || superDownloading) {
                return;
            }
            mPlayPathHd2Task = new BaseGetAsyncTask(mPlayPathSearchCallBackhd2);
            SearchesPlayPath message = new SearchesPlayPath();
            message.setFormat(7);
            message.setVideo_id(mVideo.getId());
            mPlayPathHd2Task.execute(message);
        }
    };
    /**
     * Builds a super-quality record from the summed segment sizes and keeps it in supeVideoDInfo,
     * without the database insert, queueing and message done by the callback below; a null or
     * error result clears mPlayPathHd2Task.
     */
    BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd22 = new BaseGetAsyncTask.CallBack() {

        @Override
        public JSONCreator onCreate() {
            return new SearchesPlayPathHd2Result();
        }

        @Override
        public void onResult(JSONCreator result) {
            if (result != null && !(result instanceof ErrorException)) {
                mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
                if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
                    int size = 0;
                    for (Path path : mSearchesPlayPathHd2Result.getPaths()) {
                        size += path.getSize();
                    }
                    VideoDInfo info = new VideoDInfo();
                    info.setVideo_size(size);
                    info.setType(VideoDInfo.TYPE_SUPER);
                    info.setVideo_content(mVideo.getContent());
                    info.setVideo_id(mVideo.getId());
                    info.setVideo(mVideo);
                    supeVideoDInfo = info;
                }
            } else {
                mPlayPathHd2Task = null;
            }
        }
    };
    /**
     * Download callback for super quality. With at least one segment it sums their sizes (segments
     * of 10 and 15 give 25), builds the record and queues, stores, announces and counts it only
     * when createIfNotExists returns non-null. An empty segment list shows a no-resource message
     * and leaves the task set; a null or error result shows a failure message and clears the task
     * so the button works again.
     */
    BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd2 = new BaseGetAsyncTask.CallBack() {

        @Override
        public void onResult(JSONCreator result) {
            if (result != null && !(result instanceof ErrorException)) {
                mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
                if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
                    int size = 0;
                    for (Path path : mSearchesPlayPathHd2Result.getPaths()) {
                        size += path.getSize();
                    }
                    VideoDInfo info = new VideoDInfo();
                    info.setVideo_size(size);
                    info.setType(VideoDInfo.TYPE_SUPER);
                    info.setVideo_content(mVideo.getContent());
                    info.setVideo_id(mVideo.getId());
                    info.setVideo(mVideo);
                    info = DBDownloadUtil.createIfNotExists(info);
                    if (info != null) {
                        TaskQue.getQue(VideoDetailActivity.this).add(info);
                        supeVideoDInfo = info;
                        ToastShow.showMessage("已将超清视频加入缓存列表");
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_high2", "【高清】" + mVideo.getTitle());
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_count");
                    }
                    return;
                } else {
                    ToastShow.showMessage("该视频无超清缓存资源，换其他资源试试吧。");
                }
            } else {
                ToastShow.showMessage("添加超清缓存失败");
                mPlayPathHd2Task = null;
            }
        }

        @Override
        public JSONCreator onCreate() {
            return new SearchesPlayPathHd2Result();
        }
    };
    /**
     * Same flow as the super-quality callback for the format-1 result, producing a TYPE_HIGH
     * record kept in highVideoDInfo.
     */
    BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd = new BaseGetAsyncTask.CallBack() {

        @Override
        public void onResult(JSONCreator result) {
            if (result != null && !(result instanceof ErrorException)) {
                mSearchesPlayPathMP4Result = (SearchesPlayPathMP4Result) result;
                if (mSearchesPlayPathMP4Result.getPaths().size() > 0) {
                    int size = 0;
                    for (Path path : mSearchesPlayPathMP4Result.getPaths()) {
                        size += path.getSize();
                    }
                    VideoDInfo info = new VideoDInfo();
                    info.setVideo_size(size);
                    info.setType(VideoDInfo.TYPE_HIGH);
                    info.setVideo_content(mVideo.getContent());
                    info.setVideo_id(mVideo.getId());
                    info.setVideo(mVideo);
                    info = DBDownloadUtil.createIfNotExists(info);
                    if (info != null) {
                        TaskQue.getQue(VideoDetailActivity.this).add(info);
                        highVideoDInfo = info;
                        ToastShow.showMessage("已将高清视频加入缓存列表");
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_high", "【高清】" + mVideo.getTitle());
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_count");
                    }
                    return;
                } else {
                    ToastShow.showMessage("该视频无高清缓存资源，换其他资源试试吧。");
                }
            } else {
                ToastShow.showMessage("添加高清缓存失败");
                mPlayPathHdTask = null;
            }
        }

        @Override
        public JSONCreator onCreate() {
            return new SearchesPlayPathMP4Result();
        }
    };
    private VolumAndBrightnessPopupWindow mPopupWindow;
    /**
     * Same flow for the format-4 result, producing a TYPE_NORM record kept in normVideoDInfo; the
     * raw result is logged first.
     */
    BaseGetAsyncTask.CallBack mPlayPathSearchCallBack3GP = new BaseGetAsyncTask.CallBack() {

        @Override
        public void onResult(JSONCreator result) {
            Logger.d("" + result);
            if (result != null && !(result instanceof ErrorException)) {
                mSearchesPlayPath3GPHDResult = (SearchesPlayPath3GPHDResult) result;
                if (mSearchesPlayPath3GPHDResult.getPaths().size() > 0) {
                    VideoDInfo info = new VideoDInfo();
                    int size = 0;
                    for (Path path : mSearchesPlayPath3GPHDResult.getPaths()) {
                        size += path.getSize();
                    }
                    info.setVideo_size(size);
                    info.setType(VideoDInfo.TYPE_NORM);
                    info.setVideo_content(mVideo.getContent());
                    info.setVideo_id(mVideo.getId());
                    info.setVideo(mVideo);
                    info = DBDownloadUtil.createIfNotExists(info);
                    if (info != null) {
                        TaskQue.getQue(VideoDetailActivity.this).add(info);
                        normVideoDInfo = info;
                        ToastShow.showMessage("已将普清视频加入缓存列表");
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_norm", "【标清】" + mVideo.getTitle());
                        MobclickAgent.onEvent(VideoDetailActivity.this, "download_count");
                    }
                    return;
                } else {
                    ToastShow.showMessage("该视频无普清缓存资源，换其他资源试试吧。");
                }
            } else {
                ToastShow.showMessage("添加普清缓存失败");
                mPlayPath3GPTask = null;
            }

        }

        @Override
        public JSONCreator onCreate() {
            return new SearchesPlayPath3GPHDResult();
        }
    };
    /**
     * Quality now playing; NONE until the first onPlay(Type) and again after refresh(), so that
     * first call is never ignored as a repeat.
     */
    private OnPlayListener.Type mType = Type.NONE;
    /**
     * Playback position in milliseconds, saved in onPause, onBackPressed and onPlay and restored
     * from history; playinvitamio(Type, long) sets it to -1 after starting a segment.
     */
    private long currentPosition = 0;
    private CommentsByVideoResult mCommentsByVideoResult = new CommentsByVideoResult();
    /**
     * Initializes the engine off the main thread, then on the main thread closes the progress
     * dialog, routes volume keys to the music stream, runs refresh() to build the screen and
     * attaches the ad listener.
     */
    AsyncTask<Context, Void, Boolean> install = new AsyncTask<Context, Void, Boolean>() {

        @Override
        protected Boolean doInBackground(Context... params) {
            if (!Vitamio.isInitialized(params[0])) {
                Vitamio.initialize(params[0]);
            }
            return null;
        }

        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            refresh();
            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setListener(new MyAdViewListener(adview));
        }

    };
    /**
     * Pending thumbnail poll on mHandler, kept so a later initPreview or onDestroy can cancel it.
     */
    Runnable run;
    /**
     * True while the player uses the portrait-sized layout; gotoSmallPlay toggles it.
     */
    private boolean isSmall = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the saved state only when the intent has no extras; refresh() later reads the
        // intent extras again.
        mBundle = getIntent().getExtras();
        if (mBundle == null) {
            mBundle = savedInstanceState;
        }
        metrics = getResources().getDisplayMetrics();
        ToastShow.INIT(VideoDetailActivity.this);
        // Banner animations move 40dp over 500 ms: start slides from 40dp above into place, end
        // slides back up; at density 2 that is 80 px.
        start = new TranslateAnimation(0f, 0f, 0f - 40 * getResources().getDisplayMetrics().density, 0f);
        start.setDuration(500);
        end = new TranslateAnimation(0f, 0f, 0f, 0f - 40 * getResources().getDisplayMetrics().density);
        end.setDuration(500);
        setContentView(R.layout.box_activity_video_detail);
        // The dialog stays up until install finishes; the rest of setup happens in its
        // onPostExecute.
        dialog = RollProgressDialog.showNetDialog(VideoDetailActivity.this, false, "正在初始化播放引擎，请稍候一会儿...");
        install.execute(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("video", mVideo);
        outState.putParcelable("user", mUser);
        // The position is narrowed to int, which holds milliseconds up to about 24 days.
        outState.putInt("position", (int) currentPosition);
    }

    /**
     * Formats milliseconds as minutes and seconds, adding hours only when non-zero: 3725000 is
     * 3725 s, shown as 1:02:05, while 65000 shows as 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString() : String.format("%02d:%02d", minutes, seconds)
                .toString();

    }

    /**
     * Rebuilds the screen for the video in the intent, then drops cached play path results and
     * lookup tasks and resets mType, so the next onPlay(Type) always starts playback and download
     * clicks work again.
     */
    public void refresh() {
        mBundle = getIntent().getExtras();
        initDate();
        initView();
        mSearchesPlayPath3GPHDResult = null;
        mSearchesPlayPathHd2Result = null;
        mSearchesPlayPathMP4Result = null;
        mPlayPathHd2Task = null;
        mPlayPathHdTask = null;
        mPlayPath3GPTask = null;
        mPlayPathM3U8Task = null;
        mType = Type.NONE;
    }

    /**
     * Starts playback in the quality that onPlay(Type) saved under play_type; any other value
     * falls back to GPHD.
     */
    private void onFirstPlay() {
        switch (WorkInfo.getInt("play_type")) {
            case 0:
                onPlay(Type.GPHD);
                break;
            case 1:
                onPlay(Type.MP4HD);
                break;
            case 2:
                onPlay(Type.HD2);
                break;
            default:
                onPlay(Type.GPHD);
                break;
        }
    }

    /**
     * Shows the thumbnail and wires the play button. Tapping it hides the preview and starts the
     * preferred quality. If the watch history has this video, it shows the resume banner and seeks
     * to the saved position; otherwise it seeks to currentPosition as it stands. The poll below
     * retries the small thumbnail every second while the loader still returns the default cover,
     * but only when the video's big thumbnail is empty.
     */
    private void initPreview() {
        final ImageView iv_preview = ((ImageView) findViewById(R.id.iv_preview));
        Bitmap bm = BitmapLoaderUtil.getBitmap(mVideo.getId(), mVideo.getThumbnail());
        iv_preview.setImageBitmap(bm);
        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_preview).setVisibility(View.GONE);
                onFirstPlay();
                History history = DBFavoriteUtil.getHistoryByVideo(mVideo);
                if (history != null) {
                    currentPosition = history.getLast_position();
                    tv_toast.setText("继续从 " + stringForTime((int) currentPosition) + " 处开始播放");
                    mHandler.sendEmptyMessage(ANI_START);
                }
                vitamio_play.seekTo(currentPosition);
            }

        });
        // Cancels any poll from an earlier call before run is replaced, so earlier polls stop.
        mHandler.removeCallbacks(run);
        run = new Runnable() {

            @Override
            public void run() {
                if (mVideo.getBigThumbnail().equals("")) {
                    Bitmap bm = BitmapLoaderUtil.getBitmap(mVideo.getId(), mVideo.getThumbnail());
                    // Identity comparison: only the exact default cover object counts as not yet
                    // loaded.
                    if (bm == WorkInfo.getDefaultCoverBitmap()) {
                        // Re-posting through the field keeps the chain cancellable with
                        // removeCallbacks(run).
                        mHandler.postDelayed(run, 1000);
                    } else {
                        iv_preview.setImageBitmap(bm);
                    }
                }
            }
        };
        mHandler.postDelayed(run, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-applies the preview image and play button, then saves the position and pauses;
        // canResume tells onResume to seek back.
        if (mVideo != null)
            initPreview();
        if (vitamio_play != null) {
            currentPosition = vitamio_play.getCurrentPosition();
            vitamio_play.pause();
            canResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vitamio_play != null) {
            // A non-zero saved position restarts playback and seeks there; otherwise the player's
            // own resume() runs, including on the first resume before any pause.
            if (canResume && currentPosition != 0) {
                vitamio_play.start();
                vitamio_play.seekTo(currentPosition);
            } else {
                vitamio_play.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed, the thumbnail poll cancelled and playback stopped, so neither
        // the handler nor the player keeps working with this activity's views.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
        mHandler.removeCallbacks(run);
        if (vitamio_play != null) {
            vitamio_play.stopPlayback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a touch below the player hides its controller
        Rect rect = new Rect();
        vitamio_play.getGlobalVisibleRect(rect);
        if (ev.getY() > rect.bottom) {
            vitamio_play.hidMediaController();
        }
        // The event is always passed on, so the touch still reaches its target.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads the video, user and position from mBundle, the existing download record for each
     * quality, and the three play URLs. Each URL joins the start string, the video id, the quality
     * string, the first ten of the thirteen digits of the current millisecond time, which is the
     * time in whole seconds, and the end string.
     */
    private void initDate() {
        mVideo = mBundle.getParcelable("video");
        mUser = mBundle.getParcelable("user");
        position = mBundle.getInt("position");
        normVideoDInfo = DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_NORM, mVideo.getId());
        highVideoDInfo = DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_HIGH, mVideo.getId());
        supeVideoDInfo = DBDownloadUtil.getVideoDInfo(VideoDInfo.TYPE_SUPER, mVideo.getId());
        Resources rs = getResources();
        url_norm = rs.getString(R.string.play_url_start) + mVideo.getId() + rs.getString(R.string.play_url_norm)
                + ((System.currentTimeMillis() + "").substring(0, 10)) + rs.getString(R.string.play_url_end);
        url_high = rs.getString(R.string.play_url_start) + mVideo.getId() + rs.getString(R.string.play_url_high)
                + ((System.currentTimeMillis() + "").substring(0, 10)) + rs.getString(R.string.play_url_end);
        url_high2 = rs.getString(R.string.play_url_start) + mVideo.getId() + rs.getString(R.string.play_url_high2)
                + ((System.currentTimeMillis() + "").substring(0, 10)) + rs.getString(R.string.play_url_end);
    }

    /**
     * Finds views, sizes the player to 3/5 of the screen width (1080 px wide gives 648 px high),
     * attaches a fresh controller that reports quality changes and download clicks to this
     * activity, and replaces the detail fragment with a new one built from mBundle.
     */
    private void initView() {
        tv_toast = (TextView) findViewById(R.id.tv_toast);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        tv_buffer_progress = (TextView) findViewById(R.id.tv_buffer_progress);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        int height = metrics.widthPixels * 3 / 5;
        ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
        lp.height = height;
        rl_play.setLayoutParams(lp);
        initPreview();
        vitamio_play = (VHVideoView) findViewById(R.id.vvv_play);

        mVitamioController = new VHMediaController(this);
        mVitamioController.setTitle(mVideo.getTitle());
        mVitamioController.onScreenChanged(true);
        mVitamioController.setmVideo(mVideo);
        mVitamioController.setOnPlayListener(this);
        vitamio_play.setMediaController(mVitamioController);
        vitamio_play.setOnInfoListener(this);
        MiniPlayerPathChoose pathChoose = mVitamioController.getPathChoose();
        pathChoose.setOnNormDownloadClickListener(mNormDownListener);
        pathChoose.setOnHighDownloadClickListener(mHighDownListener);
        pathChoose.setOnSuperDownloadClickListener(mSuperDownListener);
        pathChoose.setVideoDownload(normVideoDInfo, highVideoDInfo, supeVideoDInfo);

        // Removes the fragment from an earlier refresh and clears the container, so only the new
        // fragment shows.
        if (mVideoDetailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mVideoDetailFragment).commit();
        }
        ViewGroup vp = (ViewGroup) findViewById(R.id.fl_content);
        vp.removeAllViews();
        mVideoDetailFragment = new VideoDetailFragment();
        mVideoDetailFragment.setArguments(mBundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mVideoDetailFragment).commit();
        new FavoriteControllerHelp(findViewById(R.id.favorite_controller), mVideo);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen. Otherwise it saves a history entry when the position is
        // above 5 ms, so a video still at zero is not recorded, then finishes.
        if (!isSmallPlay()) {
            gotoSmallPlay(true);
        } else {
            currentPosition = vitamio_play.getCurrentPosition();
            if (currentPosition > 5) {
                History history = new History();
                history.setLast_look_time(System.currentTimeMillis());
                history.setLast_position(currentPosition);
                history.setPublish_time(mVideo.getPublished());
                history.setUser_id(mUser.getId());
                history.setVideo_link(mVideo.getLink());
                history.setUser_name(mUser.getName());
                history.setVideo_durition(mVideo.getDuration());
                history.setVideo_id(mVideo.getId());
                history.setVideo_name(mVideo.getTitle());
                history.setVideo_thumbnail(mVideo.getThumbnail());
                DBFavoriteUtil.createOrUpdate(history);
            }
            super.onBackPressed();
        }
    }

    /**
     * Switches between the portrait layout and landscape full screen. Full screen hides the detail
     * content and uses the metrics' height as the player width and their width as its height, so
     * 1080 by 1920 metrics give a 1920 by 1080 player. Small mode restores width times 3/5 and
     * portrait orientation.
     */
    public void gotoSmallPlay(boolean small) {
        mVitamioController.onScreenChanged(small);
        isSmall = small;
        if (!small) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            findViewById(R.id.fl_content).setVisibility(View.GONE);
            findViewById(R.id.v_line_1).setVisibility(View.GONE);
            int height = WorkInfo.getMetrics().widthPixels;
            ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
            lp.width = WorkInfo.getMetrics().heightPixels;
            lp.height = height;
            rl_play.setLayoutParams(lp);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_1).setVisibility(View.VISIBLE);
            int height = WorkInfo.getMetrics().widthPixels * 3 / 5;
            ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
            lp.width = WorkInfo.getMetrics().widthPixels;
            lp.height = height;
            rl_play.setLayoutParams(lp);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void playinvitamio(String url) {
        playinvitamio(url, 0l);
    }

    /**
     * Starts a URL from a millisecond offset: stops the current stream, shows the loading overlay,
     * reattaches the listeners, then sets the source, quality and a 768 buffer size before
     * seeking; playback itself begins in the prepared listener.
     */
    private void playinvitamio(String url, long seek) {
        Logger.d("将要播放的地址-> " + url);
        vitamio_play.stopPlayback();
        vitamio_play.hidMediaController();
        fl_load.setVisibility(View.VISIBLE);
        vitamio_play.requestFocus();
        vitamio_play.setOnCompletionListener(mVitamioCompletionListener);
        vitamio_play.setOnPreparedListener(mVitamioOnPreparedListener);
        vitamio_play.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        vitamio_play.setOnErrorListener(mOnErrorListener);
        vitamio_play.setVideoURI(Uri.parse(url));
        vitamio_play.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
        vitamio_play.setBufferSize(768);
        vitamio_play.seekTo(seek);
    }

    public void onZoom(int zoom) {
        vitamio_play.setVideoLayout(zoom, 0);
    }

    /**
     * Plays a segmented quality from an overall position. HD2 and MP4HD read their cached segment
     * lists; GPHD plays its first segment straight from the position and sets currentPage to -1.
     * The matching result must already be loaded, since the lists are read without null checks.
     */
    private void playinvitamio(final Type type, long currentPosition2) {
        List<Path> paths = null;
        mType = type;
        switch (type) {
            case HD2:
                paths = mSearchesPlayPathHd2Result.getPaths();
                break;
            case MP4HD:
                paths = mSearchesPlayPathMP4Result.getPaths();
                break;
            case GPHD:
                currentPage = -1;
                playinvitamio(mSearchesPlayPath3GPHDResult.getPaths().get(0).getUrl(), currentPosition2);
                return;
            default:
                break;
        }
        String url = paths.get(0).getUrl();
        long seek = currentPosition2;
        long seconds = 0;
        // find the segment containing the position and the offset inside it
        for (int i = 0; i < paths.size(); i++) {
            seconds += paths.get(i).getSeconds() * 1000;
            if (seconds > currentPosition2) {
                url = paths.get(i).getUrl();
                seek = currentPosition2 - seconds + paths.get(i).getSeconds() * 1000;
                currentPage = i;
                break;
            }
        }
        vitamio_play.setVisibility(View.VISIBLE);
        playinvitamio(url, seek);
        currentPosition = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both orientations only re-fit the video to the resized view.
            vitamio_play.refreshVideoLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            vitamio_play.refreshVideoLayout();
        }
    }

    /**
     * Queues a high-quality record directly, without the segment lookup and database step the path
     * chooser's listeners use.
     */
    public void download() {
        VideoDInfo dinfo = new VideoDInfo();
        dinfo.setVideo(mVideo);
        dinfo.setType(VideoDInfo.TYPE_HIGH);
        TaskQue.getQue(this).add(dinfo);
    }

    public boolean isSmallPlay() {
        return isSmall;
    }

    /**
     * Index of the segment being played; -1 for normal quality. Both onPlay overloads and
     * playinvitamio(Type, long) set it.
     */
    private int currentPage = 0;

    /**
     * Switches quality while keeping the position. A request for the current type is ignored.
     * Otherwise it shows the overlay, with a switching notice when a type was already set, reads
     * the position, plays the URL built in initDate for the new type from there, and saves the
     * choice as play_type 0, 1 or 2 for the next first play. The controller is then told the new
     * definition.
     */
    @Override
    public void onPlay(final Type type) {
        if (type == mType)
            return;
        fl_load.setVisibility(View.VISIBLE);
        if (mType != Type.NONE) {
            tv_buffer_progress.setText("切换中");
        }
        vitamio_play.setBackgroundColor(Color.BLACK);
        currentPosition = vitamio_play.getCurrentPosition();
        // Repeats the read for the three known types; in every case currentPosition ends up as the
        // value read just above.
        switch (mType) {
            case HD2:
            case MP4HD:
            case GPHD:
                currentPosition = vitamio_play.getCurrentPosition();
                break;
            default:
                break;
        }
        mType = type;
        switch (type) {
            case HD2:
                playinvitamio(url_high2, currentPosition);
                WorkInfo.put("play_type", 2);
                break;
            case MP4HD:
                playinvitamio(url_high, currentPosition);
                WorkInfo.put("play_type", 1);
                break;
            case GPHD:
                playinvitamio(url_norm, currentPosition);
                WorkInfo.put("play_type", 0);
                break;
            default:
                break;
        }
        mVitamioController.setDefinition(mType);
    }

    /**
     * Jumps to a segment of a segmented quality: sums the earlier segments' lengths in
     * milliseconds, then lets playinvitamio(Type, long) find the segment again. With 300 s
     * segments, position 1 gives 300000, which lands on index 1 with offset 0. Other types are
     * ignored.
     */
    @Override
    public void onPlay(final Type type, int position) {
        currentPage = position;
        switch (type) {
            case HD2:
                int seek = 0;
                List<Path> paths = mSearchesPlayPathHd2Result.getPaths();
                for (int i = 0; i < position; i++) {
                    seek += paths.get(i).getSeconds() * 1000;
                }
                playinvitamio(type, seek);
                break;
            case MP4HD:
                seek = 0;
                paths = mSearchesPlayPathMP4Result.getPaths();
                for (int i = 0; i < position; i++) {
                    seek += paths.get(i).getSeconds() * 1000;
                }
                playinvitamio(type, seek);
                break;
            default:
                break;
        }
    }

    /**
     * Null-checked pause used by onInfo when buffering starts.
     */
    private void stopPlayer() {
        if (vitamio_play != null) {
            vitamio_play.pause();
        }
    }

    private void startPlayer() {
        if (vitamio_play != null) {
            vitamio_play.start();
        }
    }

    private boolean isPlaying() {
        return vitamio_play != null && vitamio_play.isPlaying();
    }

    /**
     * Pauses while buffering and resumes only if this method paused it, so a pause made by the
     * user is not undone; the overlay shows during buffering. Returning true marks every info
     * event as handled, including ones not listed.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    stopPlayer();
                    needResume = true;
                }
                fl_load.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    startPlayer();
                    needResume = false;
                }
                fl_load.setVisibility(View.GONE);
                break;
        }
        return true;
    }
}
