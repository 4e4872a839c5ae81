/*
 * Persists VideoDInfo download records and loads them back as two lists, unfinished and finished.
 * A record is matched by its type plus the id of its video. The list loaders rebuild each record's
 * video from the JSON text stored with it before returning it. The DAO is held in a static field
 * filled on first use from the shared DataBaseHelp. Every method catches its exceptions and
 * returns null, false or an empty list.
 */
package cn.veldanor.video.db;

import cn.veldanor.video.download.VideoDInfo;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DBDownloadUtil {
	private static Dao<VideoDInfo, Integer> mVideoDTaskDao;

	private DBDownloadUtil() {

	}

	private static DBDownloadUtil mUtil = null;

	private static DBDownloadUtil getUtil() {
		if (mUtil == null) {
			mUtil = new DBDownloadUtil();
		}
		return mUtil;
	}

	/**
	 * Returns the first stored record with the same type and video id, so repeated calls for one
	 * video reuse one row. The passed record is inserted only when nothing matches. Returns null
	 * if the query or the insert throws.
	 */
	public static VideoDInfo createIfNotExists(VideoDInfo videoDInfo) {
		VideoDInfo video_dinfo = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			List<VideoDInfo> dinfo = mVideoDTaskDao
					.queryBuilder()
					.where()
					.eq("type", videoDInfo.getType())
					.and()
					.eq("video_id", videoDInfo.getVideo().getId())
					.query();
			if (dinfo.size() > 0) {
				video_dinfo = dinfo.get(0);
			} else {
				video_dinfo = mVideoDTaskDao.createIfNotExists(videoDInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return video_dinfo;
	}

	public static void update(VideoDInfo videoDInfo) {
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// The timestamp is refreshed before the write, so the stored row carries the time of
			// this update.
			videoDInfo.updateTime();
			mVideoDTaskDao.update(videoDInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static VideoDInfo getVideoDInfo(int type, String video_id) {
		VideoDInfo dinfo = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// When nothing matches, get(0) throws, and the catch turns that into a null return.
			dinfo = mVideoDTaskDao.queryBuilder().where().eq("type", type)
					.and().eq("video_id", video_id).query().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dinfo;
	}

	public static boolean delete(VideoDInfo videoDInfo) {
		boolean success = false;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			if (mVideoDTaskDao.delete(videoDInfo) > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static ArrayList<VideoDInfo> getAllDownloading() {
		ArrayList<VideoDInfo> dinfos = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();

		try {
			// Sorted by state descending, then oldest first by create_time. Finished records are
			// skipped as the result is filled.
			List<VideoDInfo> dinfo = mVideoDTaskDao.queryBuilder()
					.orderBy("state", false).orderBy("create_time", true)
					.query();
			dinfos = new ArrayList<VideoDInfo>();
			for (VideoDInfo video_dinfo : dinfo) {
				if (video_dinfo.getState() != VideoDInfo.DOWNLOADFINISHED) {
					// A record whose stored JSON cannot be parsed is still added, with its video
					// left as it was.
					try{
						video_dinfo.getVideo().createFromJSON(
								new JSONObject(video_dinfo.getVideo_content()));
					}catch(Exception e){
						e.printStackTrace();
					}
					dinfos.add(video_dinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dinfos = new ArrayList<VideoDInfo>();
		}
		return dinfos;
	}

	public static ArrayList<VideoDInfo> getAllDownloaded() {
		ArrayList<VideoDInfo> dinfos = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// Newest first by create_time, keeping only records in the finished state.
			List<VideoDInfo> dinfo = mVideoDTaskDao.queryBuilder()
					.orderBy("create_time", false).query();
			dinfos = new ArrayList<VideoDInfo>();
			for (VideoDInfo video_dinfo : dinfo) {
				if (video_dinfo.getState() == VideoDInfo.DOWNLOADFINISHED) {
					try{
						video_dinfo.getVideo().createFromJSON(
								new JSONObject(video_dinfo.getVideo_content()));
					}catch(Exception e){
						e.printStackTrace();
					}
					dinfos.add(video_dinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dinfos = new ArrayList<VideoDInfo>();
		}
		return dinfos;
	}

	private Dao<VideoDInfo, Integer> getVideoDTaskDao() {
		if (mVideoDTaskDao == null) {
			try {
				mVideoDTaskDao = DataBaseHelp.getHelper().getDao(
						VideoDInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mVideoDTaskDao;
	}

}
