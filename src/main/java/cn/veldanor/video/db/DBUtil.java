/*
 * Keeps a separate static set of DAOs for users, playlists, playlist favorites and stored errors.
 * All of them are built with DaoManager on the connection source of the shared DataBaseHelp.
 * Loading the class runs createTabs, so creation of the four tables is attempted before any DAO
 * here is handed out. The connection source and each DAO are cached in static fields after their
 * first successful creation.
 */
package cn.veldanor.video.db;

import android.content.Context;

import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.PlayList;
import cn.veldanor.video.search.bean.PlayListFavorites;
import cn.veldanor.video.search.bean.User;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBUtil {
	private final static int DATABASE_VERSION = 3;

	private static ConnectionSource mConnectionSource;
	private static Dao<User, String> mUsersDao;
	private static Dao<PlayList, String> mPlayListDao;
	private static Dao<PlayListFavorites, User> mPlayListFavoritesDao;
	private static Dao<ErrorException, Integer> mErrorDao;

	// database create
	private static final Class<?>[] tables = new Class[] {
			User.class, PlayList.class, PlayListFavorites.class, ErrorException.class};

	public DBUtil(Context context) {

	}

	static {
		// Runs once when the class is loaded. It reaches DataBaseHelp.getHelper(), which builds
		// the helper from WorkInfo's context if none exists yet.
		createTabs();
	}

	public static ConnectionSource getConnectionSource() throws Exception {
		if (mConnectionSource == null) {
			mConnectionSource = DataBaseHelp.getHelper().getConnectionSource();
		}
		return mConnectionSource;
	}

	public static void createTabs() {
		for (Class<?> _class : tables) {
			// Each table has its own try, so one failure does not stop the rest from being
			// created.
			try {
				TableUtils.createTableIfNotExists(getConnectionSource(), _class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void dropTables() {
		for (Class<?> _class : tables) {
			try {
				// The true flag tells TableUtils to ignore errors, such as a table that does not
				// exist.
				TableUtils.dropTable(getConnectionSource(), _class, true);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Dao<User, String> getUsersDao() {
		if (mUsersDao == null) {
			try {
				// Built directly with DaoManager instead of the helper's getDao. It stays null if
				// creation fails and is tried again on the next call.
				mUsersDao = DaoManager.createDao(getConnectionSource(),
						User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUsersDao;
	}

	public static Dao<PlayList, String> getPlayListDao() {
		if (mPlayListDao == null) {
			try {
				mPlayListDao = DaoManager.createDao(getConnectionSource(),
						PlayList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListDao;
	}

	public static Dao<PlayListFavorites, User> getPlayListFavoritesDao() {
		if (mPlayListFavoritesDao == null) {
			try {
				mPlayListFavoritesDao = DaoManager.createDao(
						getConnectionSource(), PlayListFavorites.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListFavoritesDao;
	}

	public static Dao<ErrorException, Integer> getErrorDao() {
		if (mErrorDao == null) {
			try {
				mErrorDao = DaoManager.createDao(getConnectionSource(),
						ErrorException.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mErrorDao;
	}
}
