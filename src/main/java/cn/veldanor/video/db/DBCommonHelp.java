/*
 * Static helpers that read and write User and Search rows through DAOs taken from the shared
 * DataBaseHelp. Each public method reaches its DAO through the lazily created singleton, runs one
 * query or write, and on any exception prints the stack trace and returns a fallback: an empty
 * list, null or false. Once a DAO lookup succeeds, the singleton caches it. A failed lookup is
 * tried again on the next call.
 */
package cn.veldanor.video.db;

import cn.veldanor.video.search.bean.Search;
import cn.veldanor.video.search.bean.User;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;

public class DBCommonHelp {
	private Dao<User, String> mUsersDao;
	private Dao<Search, String> mSearchDao;

	private DBCommonHelp() {

	}

	private static DBCommonHelp util = null;

	/**
	 * Created on first call, and every static method below goes through this instance to reach the
	 * cached DAOs.
	 */
	public static DBCommonHelp getUtil() {
		if (util == null) {
			util = new DBCommonHelp();
		}
		return util;
	}

	public static ArrayList<User> getAllDotaUser() {
		ArrayList<User> dotaUsers = null;
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			QueryBuilder<User, String> queryBuilder = mUsersDao.queryBuilder();
			// Keeps only users whose reserved_1 column equals "3", listed by vv_count from highest
			// to lowest. Any failure, including in the cast of the result to ArrayList, yields an
			// empty list rather than null.
			queryBuilder.where().eq("reserved_1", "3");
			queryBuilder.orderBy("vv_count", false);
			dotaUsers = (ArrayList<User>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			dotaUsers = new ArrayList<User>();
		}
		return dotaUsers;
	}

	public static ArrayList<User> getAllDota2User() {
		ArrayList<User> getAllDota2User = null;
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			QueryBuilder<User, String> queryBuilder = mUsersDao.queryBuilder();
			// Same shape as the method above, but it keeps rows whose reserved_2 equals "2" and
			// sorts them by order_2 ascending.
			queryBuilder.where().eq("reserved_2", "2");
			queryBuilder.orderBy("order_2", true);
			getAllDota2User = (ArrayList<User>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			getAllDota2User = new ArrayList<User>();
		}
		return getAllDota2User;
	}

	public static User getUserForId(String id) {
		User mUser = null;
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			mUser = mUsersDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUser;
	}

	public static boolean creatOrUpdate(User user) {
		boolean success = false;
		Dao<User, String> mUsersDao = getUtil().getUserDao();

		try {
			// When a row with this id already exists, the stored name is copied onto the passed
			// user and the stored row is written back. Otherwise the passed user is inserted. The
			// result is true only when the write changed at least one row.
			User u = mUsersDao.queryForId(user.getId());
			if (u != null) {
				user.setName(u.getName());

				if (mUsersDao.update(u) > 0)
					success = true;
			} else {
				if (mUsersDao.create(user) > 0)
					success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	public static boolean createOrUpdate(Search search) {
		boolean success = false;
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			if (mSearchDao.createOrUpdate(search).getNumLinesChanged() > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static boolean delete(Search search) {
		boolean success = false;
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			if (mSearchDao.delete(search) > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static ArrayList<Search> getSearches() {
		ArrayList<Search> searchs = new ArrayList<Search>();
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			// Returns at most 50 searches, newest first by search_time. On failure the list stays
			// empty rather than partly filled, because addAll runs only after the query has
			// returned.
			searchs.addAll(mSearchDao.queryBuilder().orderBy("search_time", false).limit((long)50).query());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchs;
	}

	private Dao<User, String> getUserDao() {
		// If the helper throws here, the field stays null and the caller's use of it raises an
		// exception, which the caller's own catch turns into its fallback result.
		if (mUsersDao == null) {
			try {
				mUsersDao = DataBaseHelp.getHelper().getDao(User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUsersDao;
	}

	private Dao<Search, String> getSearchDao() {
		if (mSearchDao == null) {
			try {
				mSearchDao = DataBaseHelp.getHelper().getDao(Search.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSearchDao;
	}
}
