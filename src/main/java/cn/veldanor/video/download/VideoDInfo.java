/*
 * Stores one video download as a row of the download table and drives it as a state machine. A
 * task first fetches the play paths for its chosen format through a BaseGetAsyncTask. It then
 * turns each path into a VideoPathItem and downloads those items in list order, with each item
 * reporting back through checkState and downNext. The overall state is derived from the items'
 * states and saved on every change, with a one-second save timer running while downloading.
 */
package cn.veldanor.video.download;

import android.os.AsyncTask;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.searches.SearchesPlayPath;
import cn.veldanor.video.search.searches.SearchesPlayPath3GPHDResult;
import cn.veldanor.video.search.searches.SearchesPlayPathHd2Result;
import cn.veldanor.video.search.searches.SearchesPlayPathMP4Result;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.util.FileUtil;
import cn.veldanor.video.util.NetState;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@DatabaseTable(tableName = "download")
public class VideoDInfo {
	/**
	 * Overall task states; setState writes the row for each of these, and for DESTROY deletes it
	 * instead.
	 */
	public final static int PAUSE = 0;
	public final static int WAITING = 1;
	public final static int DOWNLOADING = 2;
	public final static int DOWNLOADFINISHED = 3;
	public final static int DESTROY = -10;

	/**
	 * Format codes sent with the play-path request and used to choose which result parser handles
	 * the reply.
	 */
	public final static int TYPE_NORM = 4;//3gp
	public final static int TYPE_HIGH = 1;//high
	public final static int TYPE_SUPER = 7;//super 

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String video_id;
	@DatabaseField
	private String video_content;
	@DatabaseField
	private int type;
	/**
	 * Not a database column; downNext reads its id for the request, and its monitor guards the
	 * path list.
	 */
	private Video video = new Video();

	@DatabaseField
	private int state = WAITING;
	@DatabaseField
	private long download_size = 0;
	@DatabaseField
	private long video_size;
	@DatabaseField
	private long create_time = System.currentTimeMillis();
	@DatabaseField
	private String content = "";
	@DatabaseField
	private String sizeContent = "";

	public int getId() {
		return id;
	}
	
	public String getVideo_content() {
		return video_content;
	}

	public void setVideo_content(String video_content) {
		this.video_content = video_content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * @return the video
	 */
	public Video getVideo() {
		return video;
	}

	/**
	 * @param video
	 *            the video to set
	 */
	public void setVideo(Video video) {
		this.video_content=video.getContent();
		this.video = video;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		// Every known state writes the row (DESTROY deletes it) and stops any save timer.
		// DOWNLOADING then starts a timer that writes the row every 1000 ms after a 1000 ms delay,
		// so download_size progress reaches storage. A value outside these five is stored but not
		// persisted.
		this.state = state;
		switch (state) {
		case PAUSE:
			DBDownloadUtil.update(this);
			if (mDBSaveTimer != null) {
				mDBSaveTimer.cancel();
				mDBSaveTimer = null;
			}
			break;
		case DOWNLOADFINISHED:
			DBDownloadUtil.update(this);
			if (mDBSaveTimer != null) {
				mDBSaveTimer.cancel();
				mDBSaveTimer = null;
			}
			break;
		case DOWNLOADING:
			DBDownloadUtil.update(this);
			if (mDBSaveTimer != null) {
				mDBSaveTimer.cancel();
				mDBSaveTimer = null;
			}
			this.mDBSaveTimer = new Timer();
			this.mDBSaveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					DBDownloadUtil.update(VideoDInfo.this);
				}
			}, 1000, 1000);
			break;
		case WAITING:
			DBDownloadUtil.update(this);
			if (mDBSaveTimer != null) {
				mDBSaveTimer.cancel();
				mDBSaveTimer = null;
			}
			break;
		case DESTROY:
			DBDownloadUtil.delete(this);
			if (mDBSaveTimer != null) {
				mDBSaveTimer.cancel();
				mDBSaveTimer = null;
			}
			break;
		}
	}

	/**
	 * Periodic save timer, live only while the state is DOWNLOADING.
	 */
	private Timer mDBSaveTimer;

	/**
	 * @return the download_size
	 */
	public long getDownload_size() {
		return download_size;
	}

	/**
	 * @param download_size
	 *            the download_size to set
	 */
	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	/**
	 * @return the video_size
	 */
	public long getVideo_size() {
		return video_size;
	}

	/**
	 * @param video_size
	 *            the video_size to set
	 */
	public void setVideo_size(long video_size) {
		this.video_size = video_size;
	}

	/**
	 * @return the create_time
	 */
	public long getCreate_time() {
		return create_time;
	}

	public void updateTime() {
		this.create_time = System.currentTimeMillis();
	}

	/**
	 * Parts of the video, in download order; built from the play-path reply and not a database
	 * column, so a task loaded from storage starts with an empty list and fetches the paths again.
	 */
	private List<VideoPathItem> mPathTasks = new ArrayList<VideoPathItem>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSizeContent() {
		return sizeContent;
	}

	public List<VideoPathItem> getPathTasks() {
		return mPathTasks;
	}

	/**
	 * @param pathTasks
	 *            the pathTasks to set
	 */
	public void setPathTasks(List<VideoPathItem> pathTasks) {
		this.mPathTasks = pathTasks;
	}

	/**
	 * Owning queue; it has to be set before downNext, start or Error, which lock on it.
	 */
	TaskQue taskQue;

	public void setQue(TaskQue taskQue) {
		this.taskQue = taskQue;
	}

	public void downNext() {
		// 先取队列锁再取视频锁，与 TaskQue 的顺序一致，免得互相等待
		synchronized (taskQue) {
		synchronized (video) {
			// A deleted task never restarts.
			if (this.state == DESTROY) {
				return;
			}
			// Stops quietly when the network check is nonzero; nothing resumes the task until
			// downNext is called again.
			if (NetState.checkNetState(WorkInfo.getContext()) != 0) {
				return;
			}
			// A paused task hands its turn to the next queued task.
			if (state == PAUSE) {
				taskQue.downNext();
				return;
			}
			// Uses the field, because the local of the same name is declared further down; an item
			// already transferring is left alone.
			if (current_down_path != null
					&& current_down_path.getState() == VideoPathItem.DOWNLOADING) {
				return;
			}
			// no path list yet (or a lookup is pending): request the play paths first
			if (mPlayPathTask != null || mPathTasks.size() == 0) {
				// A lookup already in flight is awaited; any other leftover task, such as the
				// placeholder set at construction or by Error, is cancelled and replaced.
				if (mPlayPathTask != null && mPlayPathTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				if (mPlayPathTask != null)
					mPlayPathTask.cancel(true);
				// The callback chosen by type fixes which result class parses the reply, while the
				// request carries the same type as its format.
				SearchesPlayPath message = new SearchesPlayPath();
				message.setFormat(this.type);
				switch (this.type) {
				case TYPE_NORM:
					mPlayPathTask = new BaseGetAsyncTask(
							mPlayPathSearchCallBack);
					break;
				case TYPE_HIGH:
					mPlayPathTask = new BaseGetAsyncTask(
							mPlayPathSearchCallBackHD);
					break;
				case TYPE_SUPER:
					mPlayPathTask = new BaseGetAsyncTask(
							mPlayPathSearchCallBackHD2);
					break;
				}
				
				message.setVideo_id(video.getId());
				// Returns at once; the callback rebuilds the path list and calls downNext again.
				mPlayPathTask.execute(message);
				return;
			}
			// Picks the first item that is WAITING or DOWNLOADING, so items run in list order; for
			// example, states FINISHED, WAITING, WAITING pick the second item.
			VideoPathItem current_down_path = null;
			for (int i = 0; i < mPathTasks.size(); i++) {
				int state = mPathTasks.get(i).getState();
				if (state == VideoPathItem.WAITING
						|| state == VideoPathItem.DOWNLOADING) {
					current_down_path = mPathTasks.get(i);
					break;
				}
			}
			// The state is set before the item starts, so the save timer runs during the transfer;
			// when no item is left, checkState settles on finished or paused and the queue moves
			// on.
			if (current_down_path != null) {
				setState(DOWNLOADING);
				this.current_down_path = current_down_path;
				current_down_path.down();
			} else {
				checkState();
				taskQue.downNext();
			}
		}
		}
	}

	/**
	 * Derives the task state from a copy of the items. Any DOWNLOADING item wins at once;
	 * otherwise any WAITING item gives WAITING. Otherwise, when every item is finished and there
	 * is at least one, the result is DOWNLOADFINISHED with download_size set to video_size;
	 * anything else gives PAUSE. Example: FINISHED, PAUSE gives PAUSE, and an empty list also
	 * gives PAUSE.
	 */
	public synchronized int checkState() {
		synchronized (video) {
			ArrayList<VideoPathItem> mPathTasks = new ArrayList<VideoPathItem>();
			mPathTasks.addAll(this.mPathTasks);
			// Plain assignment without setState, so reaching the end with the state still
			// DOWNLOADING means no item was waiting.
			state = DOWNLOADING;
			int finided = 0;
			for (VideoPathItem req : mPathTasks) {
				if (req.getState() == VideoPathItem.DOWNLOADING) {
					setState(DOWNLOADING);
					return DOWNLOADING;
				} else if (req.getState() == VideoPathItem.WAITING) {
					// Each WAITING item calls setState again, so the row is written once per
					// waiting item.
					setState(WAITING);
				} else if (req.getState() == VideoPathItem.DOWNLOADFINISHED) {
					finided++;
				}
			}
			if (state == WAITING) {
				return WAITING;
			} else {
				if (finided == mPathTasks.size() && finided > 0) {
					download_size = video_size;
					setState(DOWNLOADFINISHED);
				} else {
					setState(PAUSE);
				}
				mPathTasks.clear();
				return state;
			}
		}
	}

	/**
	 * Marks DESTROY and deletes the row first, so a later downNext returns at once; it then
	 * cancels every item and deletes each item's file and then the task's folder.
	 */
	public void deleteAll() {
		synchronized (video) {
			setState(DESTROY);
			for (VideoPathItem req : getPathTasks()) {
				req.cancel();
				File file = new File(FileUtil.getFileDownloadPath(this, req));
				file.delete();
			}
			File dir = new File(FileUtil.getFileDownloadPath(this));
			dir.delete();
			mPathTasks.clear();
		}
	}

	public void down() {
		downNext();
	}

	private VideoPathItem current_down_path;

	/**
	 * Handles the standard-format reply. A good reply numbers its paths from 1, makes one item per
	 * path and records comma-terminated lists of seconds and sizes; for example, paths of 30 and
	 * 45 seconds give content "30,45,". Clearing mPlayPathTask lets the next downNext start on the
	 * items, while a null or error reply goes to Error.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBack = new BaseGetAsyncTask.CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			Logger.d("" + result);
			if (result != null && !(result instanceof ErrorException)) {
				SearchesPlayPath3GPHDResult sr = (SearchesPlayPath3GPHDResult) result;
				mPlayPathTask = null;
				mPathTasks.clear();
				int id = 1;
				StringBuffer sb = new StringBuffer();
				StringBuffer sbs = new StringBuffer();
				for (Path path : sr.getPaths()) {
					path.setId(id++);
					sb.append(path.getSeconds() + ",");
					sbs.append(path.getSize() + ",");
					VideoPathItem item = new VideoPathItem(VideoDInfo.this,
							path);
					mPathTasks.add(item);
				}
				content = sb.toString();
				sizeContent = sbs.toString();
				DBDownloadUtil.update(VideoDInfo.this);
				downNext();
				return;
			}
			Error();
		}

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPath3GPHDResult();
		}
	};

	/**
	 * Same handling as the standard callback, parsing the reply as the MP4 result.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackHD = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			Logger.d("" + result);
			if (result != null && !(result instanceof ErrorException)) {
				SearchesPlayPathMP4Result sr = (SearchesPlayPathMP4Result) result;
				mPlayPathTask = null;
				mPathTasks.clear();
				int id = 1;
				StringBuffer sb = new StringBuffer();
				StringBuffer sbs = new StringBuffer();
				for (Path path : sr.getPaths()) {
					path.setId(id++);
					sb.append(path.getSeconds() + ",");
					sbs.append(path.getSize() + ",");
					VideoPathItem item = new VideoPathItem(VideoDInfo.this,
							path);
					mPathTasks.add(item);
				}
				content = sb.toString();
				sizeContent = sbs.toString();
				DBDownloadUtil.update(VideoDInfo.this);
				downNext();
				return;
			}
			Error();
		}

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPathMP4Result();
		}
	};

	/**
	 * Same handling again, parsing the reply as the Hd2 result.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackHD2 = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			Logger.d("" + result);
			if (result != null && !(result instanceof ErrorException)) {
				SearchesPlayPathHd2Result sr = (SearchesPlayPathHd2Result) result;
				mPlayPathTask = null;
				mPathTasks.clear();
				int id = 1;
				StringBuffer sb = new StringBuffer();
				StringBuffer sbs = new StringBuffer();
				for (Path path : sr.getPaths()) {
					path.setId(id++);
					sb.append(path.getSeconds() + ",");
					sbs.append(path.getSize() + ",");
					VideoPathItem item = new VideoPathItem(VideoDInfo.this,
							path);
					mPathTasks.add(item);
				}
				content = sb.toString();
				sizeContent = sbs.toString();
				DBDownloadUtil.update(VideoDInfo.this);
				downNext();
				return;
			}
			Error();
		}

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPathHd2Result();
		}
	};

	/**
	 * Drops the items and the current item and installs a placeholder task with no callback. The
	 * downNext call below then sees a lookup that is not running and requests the play paths
	 * again.
	 */
	public void Error() {
		synchronized (taskQue) {
		synchronized (video) {
			mPathTasks.clear();
			mPlayPathTask = new BaseGetAsyncTask(null);
			current_down_path = null;
			downNext();
		}
		}
	}

	/**
	 * Non-null from the start, so the first downNext always fetches paths, even when a path list
	 * was set beforehand.
	 */
	private BaseGetAsyncTask mPlayPathTask = new BaseGetAsyncTask(
			mPlayPathSearchCallBack);

	/**
	 * Stops the parts and the save timer without changing the state or the row, so the stored
	 * state is kept.
	 */
	public void destroy() {
		ArrayList<VideoPathItem> mPathTasks = new ArrayList<VideoPathItem>();
		mPathTasks.addAll(this.mPathTasks);
		for (VideoPathItem item : mPathTasks) {
			item.cancel();
		}
		current_down_path = null;
		if (mDBSaveTimer != null)
			mDBSaveTimer.cancel();
	}

	/**
	 * Only marks the task WAITING; the queue decides when it runs.
	 */
	public synchronized void start() {
		setState(WAITING);
		taskQue.downNext();
	}

	/**
	 * Cancels every item and discards the list, so resuming fetches the paths again; PAUSE is then
	 * saved and the queue moves on.
	 */
	public synchronized void pause() {
		synchronized (video) {
			ArrayList<VideoPathItem> mPathTasks = new ArrayList<VideoPathItem>();
			mPathTasks.addAll(this.mPathTasks);
			for (VideoPathItem req : mPathTasks) {
				req.cancel();
			}
			this.mPathTasks.clear();
			mPathTasks.clear();
			current_down_path = null;
			setState(PAUSE);
			taskQue.downNext();
		}
	}

	/**
	 * Adds byteCount to the running total that the save timer writes.
	 */
	public void onDownload(int byteCount) {
		download_size += byteCount;
	}

	public TaskQue getQue() {
		return taskQue;
	}
}
