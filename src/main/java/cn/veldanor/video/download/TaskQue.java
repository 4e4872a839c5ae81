/*
 * Keeps one shared queue of video download tasks and starts them one by one, in list order. The
 * list is loaded from the rows that DBDownloadUtil reports as downloading, and each task gets a
 * back-reference to the queue so it can call downNext when it pauses, finishes or fails. Public
 * operations first look up the queued instance with the same id, then call downNext, which starts
 * the first waiting or downloading task when nothing is running and the network check returns 0.
 */
package cn.veldanor.video.download;

import android.content.Context;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.util.NetState;

import java.util.ArrayList;
import java.util.List;

public class TaskQue {
	private static TaskQue mQue;
	/**
	 * Task last handed on by downNext or down; another is picked only when this is null or no
	 * longer DOWNLOADING.
	 */
	private VideoDInfo currentDownLoadTask;
	private ArrayList<VideoDInfo> mVideoDTasks = new ArrayList<VideoDInfo>();

	private TaskQue(Context context) {
		mVideoDTasks.clear();
		List<VideoDInfo> mDownloadTaskList = DBDownloadUtil.getAllDownloading();
		for (VideoDInfo videoDInfo : mDownloadTaskList) {
			videoDInfo.setQue(this);
			mVideoDTasks.add(videoDInfo);
		}
	}
    /**
     * Rebuilds the list from the database, dropping the in-memory entries, then resumes the first
     * task whose stored state is DOWNLOADING directly, falling back on downNext when there is
     * none.
     */
    public void down(){
    	mVideoDTasks.clear();
		List<VideoDInfo> mDownloadTaskList = DBDownloadUtil.getAllDownloading();
		for (VideoDInfo videoDInfo : mDownloadTaskList) {
			videoDInfo.setQue(this);
			mVideoDTasks.add(videoDInfo);
		}
		for (VideoDInfo videoDInfo : mVideoDTasks) {
			if (videoDInfo.getState() == VideoDInfo.DOWNLOADING) {
				this.currentDownLoadTask = videoDInfo;
				currentDownLoadTask.down();
				return;
			}
		}
		downNext();
    }
	/**
	 * Lazily creates the single shared queue; synchronized so two first callers cannot build two
	 * queues. The other methods lock on this instance, so it has to be obtained here first.
	 */
	public synchronized static TaskQue getQue(Context context) {
		if (mQue == null) {
			mQue = new TaskQue(context);
		}
		return mQue;
	}

	public void destroy() {
		for (VideoDInfo videoDInfo : mVideoDTasks) {
			videoDInfo.destroy();
		}
		this.currentDownLoadTask = null;
	}

	public void pauseAll() {
	}

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	public ArrayList<VideoDInfo> getTasks() {
		return mVideoDTasks;
	}

	/**
	 * Skips the add when a task with the same id is already queued, but still calls downNext so a
	 * waiting task can start.
	 */
	public void add(VideoDInfo videoDTask) {
		boolean finded = false;
		synchronized (mQue) {
			videoDTask.setQue(this);
			for (VideoDInfo vInfo : mVideoDTasks) {
				if (vInfo.getId() == videoDTask.getId()) {
					finded = true;
					break;
				}
			}
			if (!finded) {
				mVideoDTasks.add(videoDTask);
			}
		}
		downNext();
	}

	public VideoDInfo getVideoDInfoForVideo(int id) {
		VideoDInfo downloadTask = null;
		for (VideoDInfo videoDInfo : mVideoDTasks) {
			if (videoDInfo.getId() == id) {
				downloadTask = videoDInfo;
				break;
			}
		}
		return downloadTask;
	}

	/**
	 * A task that is DOWNLOADING but not current is not preferred over WAITING ones; whichever
	 * comes first in the list is taken.
	 */
	public void downNext() {
		synchronized (mQue) {
			if (this.currentDownLoadTask != null
					&& this.currentDownLoadTask.getState() == VideoDInfo.DOWNLOADING) {
				return;
			}
			if (NetState.checkNetState(WorkInfo.getContext()) != 0) {
				return;
			}

			for (VideoDInfo videoDInfo : mVideoDTasks) {
				if (videoDInfo.getState() == VideoDInfo.DOWNLOADING
						|| videoDInfo.getState() == VideoDInfo.WAITING) {
					this.currentDownLoadTask = videoDInfo;
					currentDownLoadTask.downNext();
					break;
				}
			}
		}
	}

	/**
	 * Swaps the argument for the queued instance with the same id, so the object that owns the
	 * running parts is the one cancelled and deleted; if no id matches, the argument itself is
	 * used.
	 */
	public void delete(VideoDInfo videoDTask) {
		synchronized (mQue) {
			for (VideoDInfo videoDInfo : mVideoDTasks) {
				if (videoDInfo.getId() == videoDTask.getId()) {
					videoDTask = videoDInfo;
					break;
				}
			}
			mVideoDTasks.remove(videoDTask);
			if (currentDownLoadTask != null
					&& currentDownLoadTask.getId() == videoDTask.getId()) {
				currentDownLoadTask.deleteAll();
				currentDownLoadTask = null;
			}
			videoDTask.deleteAll();
			downNext();
		}
	}

	/**
	 * Swaps the argument for the queued instance as delete does and re-attaches the queue, then
	 * lets the task cancel its parts; the task itself calls downNext afterwards.
	 */
	public void pause(VideoDInfo videoDTask) {
		synchronized (mQue) {
			for (VideoDInfo videoDInfo : mVideoDTasks) {
				if (videoDInfo.getId() == videoDTask.getId()) {
					videoDTask = videoDInfo;
					break;
				}
			}
			videoDTask.setQue(this);
			videoDTask.pause();
		}
	}

	/**
	 * The task only becomes WAITING and asks the queue to pick, so it runs only when nothing else
	 * is DOWNLOADING.
	 */
	public void start(VideoDInfo videoDTask) {
		synchronized (mQue) {
			for (VideoDInfo videoDInfo : mVideoDTasks) {
				if (videoDInfo.getId() == videoDTask.getId()) {
					videoDTask = videoDInfo;
					break;
				}
			}
			videoDTask.start();
		}
	}
}
