/*
 * Stores viewing history, favorites and followed users, each through its own DAO taken lazily from
 * the shared DataBaseHelp and cached on a singleton. History writes also trim the table to the 50
 * most recently viewed rows, relying on getAllHistorys for the ordering. Following a user first
 * saves the User row through DBCommonHelp, then writes a Follower row keyed by the same id.
 * Failures are printed and reported as false, null or an empty list.
 */
package cn.veldanor.video.db;

import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Follower;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class DBFavoriteUtil {
	private Dao<Favorite, String> mFavoriteDao;
	private Dao<Follower, String> mFollowerDao;
	private Dao<History, String> mHistoryDao;

	private DBFavoriteUtil() {

	}

	private static DBFavoriteUtil util = null;

	public static DBFavoriteUtil getUtil() {
		if (util == null) {
			util = new DBFavoriteUtil();
		}
		return util;
	}

	// dao for History
	public static boolean createOrUpdate(History history) {
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			boolean success = false;
			// Trimming runs only after a write that changed a row, and only when the table holds
			// more than 50 rows. getAllHistorys sorts by last_look_time newest first, so deleting
			// from index 50 onward removes the oldest entries. For example, with 53 rows, indices
			// 50, 51 and 52 are deleted.
			if (mHistoryDao.createOrUpdate(history).getNumLinesChanged() > 0) {
				success = true;
			}
			if (success) {
				if (mHistoryDao.countOf() > 50) {
					List<History> historys = getAllHistorys();
					for (int i = 50; i < historys.size(); i++) {
						mHistoryDao.delete(historys.get(i));
					}
				}
			}
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				throw e;
			} catch (Exception e1) {
				return false;
			}
		}
	}

	public static List<History> getAllHistorys() {
		List<History> list = null;
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			list = mHistoryDao.queryBuilder().orderBy("last_look_time", false)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<History>();
		}
		return list;
	}

	public static boolean delete(History history) {
		boolean success = false;
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			if (mHistoryDao.delete(history) > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static History getHistoryByVideo(Video mVideo) {
		History his = null;
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			// History rows are looked up by the video's id as their key, so this finds the entry
			// for that video directly.
			his = mHistoryDao.queryForId(mVideo.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return his;
	}

	// dao for Favorite
	public static boolean createOrUpdate(Favorite favorite) {
		boolean success = false;
		Dao<Favorite, String> mFavoriteDao = getUtil().getFavoriteDao();
		try {
			if (mFavoriteDao.createOrUpdate(favorite).getNumLinesChanged() > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static List<Favorite> getAllFavorites() {
		List<Favorite> list = null;
		Dao<Favorite, String> mFavoriteDao = getUtil().getFavoriteDao();
		try {
			// Newest favorites first by favorite_create_time. On failure it returns an empty list,
			// never null.
			list = mFavoriteDao.queryBuilder()
					.orderBy("favorite_create_time", false).query();
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Favorite>();
		}
		return list;
	}

	public static boolean delete(Favorite favorite) {
		Dao<Favorite, String> mFavoriteDao = getUtil().getFavoriteDao();
		boolean success = false;
		try {
			if (mFavoriteDao.delete(favorite) > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static Favorite getFavoriteForId(String id) {
		Dao<Favorite, String> mFavoriteDao = getUtil().getFavoriteDao();
		Favorite fav = null;
		try {
			fav = mFavoriteDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fav;
	}

	// dao for Follower
	public static boolean createOrUpdate(User user) {
		boolean success = false;
		Dao<Follower, String> mFollowerDao = getUtil().getFollowerDao();

		try {
			// The Follower row is written only when the User row was created or updated with at
			// least one changed row. Its id is the user's id, so getFolloerForId and
			// deleteFolloerById can find it by that id.
			if (DBCommonHelp.creatOrUpdate(user)) {
				Follower follower = new Follower();
				follower.setId(user.getId());
				follower.setUser(user);
				if (mFollowerDao.createOrUpdate(follower).getNumLinesChanged() > 0) {
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	public static Follower getFollowerForUser(User user) {
		return getFolloerForId(user.getId());
	}

	public static Follower getFolloerForId(String id) {
		Follower follower = null;
		Dao<Follower, String> mFollowerDao = getUtil().getFollowerDao();
		try {
			follower = mFollowerDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return follower;
	}

	public static boolean deleteFollower(Follower follower) {
		boolean success = false;
		Dao<Follower, String> mFollowerDao = getUtil().getFollowerDao();
		try {
			// If deleting by object throws, the row is removed by its id instead, and that call's
			// result is returned.
			success = (mFollowerDao.delete(follower) > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			success = deleteFolloerById(follower.getId());
		}
		return success;
	}

	public static boolean deleteFollowerByUser(User user) {
		return deleteFolloerById(user.getId());
	}

	public static boolean deleteFolloerById(String id) {
		boolean success = false;
		Dao<Follower, String> mFollowerDao = getUtil().getFollowerDao();
		try {
			if (mFollowerDao.deleteById(id) > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e != null)
				e.printStackTrace();
		}
		return success;
	}

	public static List<Follower> queryForAllFollowers() {
		List<Follower> followers = null;
		Dao<Follower, String> mFollowerDao = getUtil().getFollowerDao();
		try {
			// Returns all followers in the order the DAO gives them, or an empty list on failure.
			followers = mFollowerDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			followers = new ArrayList<Follower>();
		}
		return followers;
	}

	private Dao<History, String> getHistoryDao() {
		// Fetched once and reused. A failed lookup leaves the field null and is tried again on the
		// next call.
		if (mHistoryDao == null) {
			try {
				mHistoryDao = DataBaseHelp.getHelper().getDao(History.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mHistoryDao;
	}

	private Dao<Favorite, String> getFavoriteDao() {
		if (mFavoriteDao == null) {
			try {
				mFavoriteDao = DataBaseHelp.getHelper().getDao(Favorite.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFavoriteDao;
	}

	private Dao<Follower, String> getFollowerDao() {
		if (mFollowerDao == null) {
			try {
				mFollowerDao = DataBaseHelp.getHelper().getDao(Follower.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFollowerDao;
	}
}
