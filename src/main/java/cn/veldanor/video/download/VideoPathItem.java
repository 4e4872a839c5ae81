/*
 * One downloadable part of a video task, built from a Path in the play-path reply. down starts a
 * UnitDownload on a new thread, and the listener reports finish or error back to the parent
 * VideoDInfo. Each state change here calls the parent's checkState, so the parent's overall state
 * follows its items.
 */
package cn.veldanor.video.download;

import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.Video;

import com.j256.ormlite.field.DatabaseField;

public class VideoPathItem {
	public final static int PAUSE = 0;
	public final static int WAITING = 1;
	public final static int DOWNLOADING = 2;
	public final static int DOWNLOADFINISHED = 3;
	private final static int DESTROY = -10;

	private String id;
	private String download_url;
	private String save_url;
	private long total_size;
	private long download_size;

	/**
	 * Parent task; it receives checkState, downNext and Error calls from this item.
	 */
	private VideoDInfo mVideoDInfo;

	private Video video;
	@DatabaseField
	private int state = WAITING;
	private Path path;

	public VideoPathItem(VideoDInfo mVideoDInfo, Path path) {
		this.mVideoDInfo = mVideoDInfo;
		this.path = path;
		video = mVideoDInfo.getVideo();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the download_url
	 */
	public String getDownload_url() {
		return download_url;
	}

	/**
	 * @param download_url
	 *            the download_url to set
	 */
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	/**
	 * @return the save_url
	 */
	public String getSave_url() {
		return save_url;
	}

	/**
	 * @param save_url
	 *            the save_url to set
	 */
	public void setSave_url(String save_url) {
		this.save_url = save_url;
	}

	/**
	 * @return the total_size
	 */
	public long getTotal_size() {
		return total_size;
	}

	/**
	 * @param total_size
	 *            the total_size to set
	 */
	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}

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
		this.video = video;
	}

	/**
	 * @return the path
	 */
	public Path getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(Path path) {
		this.path = path;
	}

	public void setState(int state) {
		// Holds this item's lock while the parent recomputes, so two state changes on the same
		// item cannot interleave their recomputations.
		synchronized (this) {
			this.state = state;
			mVideoDInfo.checkState();
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * @return the mVideoDInfo
	 */
	public VideoDInfo getmVideoDInfo() {
		return mVideoDInfo;
	}

	/**
	 * @param mVideoDInfo
	 *            the mVideoDInfo to set
	 */
	public void setmVideoDInfo(VideoDInfo mVideoDInfo) {
		this.mVideoDInfo = mVideoDInfo;
	}

	public void down() {
		// Marks DOWNLOADING before the thread starts, so the parent's checkState and downNext
		// already see a running item and do not start another.
		download = new UnitDownload(this, mOnDownloadListener);
		setState(DOWNLOADING);
		new Thread(download).start();
	}

	private UnitDownload download;

	public synchronized void pause() {
		// A running item is cancelled and the parent is asked to continue; PAUSE is then set again
		// in either case, so a waiting item also becomes paused.
		if(state==DOWNLOADING){
			cancel();
			setState(PAUSE);
			mVideoDInfo.downNext();
		}
		setState(PAUSE);
	}

	public void cancel() {
		// Only stops the transfer; the state is left unchanged.
		if (download != null) {
			download.cancel();
		}
	}

	/**
	 * onError does not change this item's state; the parent's Error discards the item list and
	 * requests the paths again.
	 */
	UnitDownload.OnDownloadListener mOnDownloadListener = new UnitDownload.OnDownloadListener() {
		@Override
		public void onStart(VideoPathItem downloadItem) {
		}

		@Override
		public void onFinished(VideoPathItem downloadItem,
				long downloadTotalSize) {
			// The finished state goes in first, so the parent's next downNext skips this item.
			setState(DOWNLOADFINISHED);
			mVideoDInfo.downNext();
		}

		@Override
		public void onError(VideoPathItem downloadItem) {
			mVideoDInfo.Error();
		}
	};

	public void start() {
		// Re-queues the item and lets the queue decide whether its task runs now.
		setState(WAITING);
		mVideoDInfo.getQue().downNext();
	}
}
