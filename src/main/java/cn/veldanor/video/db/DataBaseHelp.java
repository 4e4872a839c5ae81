/*
 * Opens the app's SQLite database through ORMLite at the path WorkInfo supplies, creates tables
 * for ten entity classes, and hands out one shared helper instance. The other helpers in this
 * package reach the database through getHelper(). The four DAO getters here cache their DAOs in
 * static fields. On upgrade from a version below 5, the Video table is dropped, and then any
 * missing table is created.
 */
package cn.veldanor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Follower;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.PlayList;
import cn.veldanor.video.search.bean.PlayListFavorites;
import cn.veldanor.video.search.bean.Search;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DataBaseHelp extends OrmLiteSqliteOpenHelper{
	private final static int DATABASE_VERSION = 5;
	private static DataBaseHelp helper = null; 
    
    /**
     * Only the first call's context is used, and later calls get the existing helper whatever
     * context they pass. The method is synchronized so that concurrent first calls build a single
     * instance.
     */
    public static synchronized DataBaseHelp getHelper(Context context)  
    {   
        if (helper == null)  
           helper = new DataBaseHelp(context);    
        return helper;  
    }  
	
    public static synchronized DataBaseHelp getHelper()  
    {    
        // Uses WorkInfo's stored context, so this overload works from code that has no Context at
        // hand.
        if (helper == null)  
           helper = new DataBaseHelp(WorkInfo.getContext());  
        return helper;  
    }
	private static Dao<User, String> mUsersDao;
	private static Dao<PlayList, String> mPlayListDao;
	private static Dao<PlayListFavorites, User> mPlayListFavoritesDao;
	private static Dao<ErrorException, Integer> mErrorDao;

	// database create 
	private static final Class<?>[] tables = new Class[] {
			User.class, PlayList.class, PlayListFavorites.class, ErrorException.class, History.class,Video.class,Favorite.class,VideoDInfo.class,Search.class,Follower.class};
	
	public static final String TAG = DataBaseHelp.class.getSimpleName();


	public DataBaseHelp(Context context) {
		// SQLite compares DATABASE_VERSION with the version stored in the database file to decide
		// whether onUpgrade runs.
		super(context, WorkInfo.getDatabasePath(), null,DATABASE_VERSION);
	}

	/**
     * This callback is called when the database is first created. This is where the
     * creation of tables and the initial population of the tables should happen.
     * 
     * @param database Database being created.
     * @param connectionSource To use get connections to the database to be created.
     */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The try surrounds the whole loop, so an exception leaves every later class in the
			// array without a table until onUpgrade runs.
			for (Class<?> _class : tables) {
				TableUtils.createTableIfNotExists(connectionSource, _class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer){
		// A database older than version 5 loses its Video table and all its rows. The loop below
		// then recreates that table from the current Video class, along with any other missing
		// table.
		if(oldVer < 5){
			try {
				TableUtils.dropTable(connectionSource, Video.class,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			for (Class<?> _class : tables) {
				TableUtils.createTableIfNotExists(connectionSource, _class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dropTables() {
		for (Class<?> _class : tables) {
			try {
				// Uses this helper's own connection source, and the true flag ignores errors, so
				// every listed table is attempted.
				TableUtils.dropTable(getConnectionSource(), _class, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Dao<User, String> getUsersDao() {
		// The cache field is static, so once it is set every helper instance returns the same DAO.
		if (mUsersDao == null) {
			try {
				mUsersDao = getDao(User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUsersDao;
	}

	public Dao<PlayList, String> getPlayListDao() {
		if (mPlayListDao == null) {
			try {
				mPlayListDao = getDao(PlayList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListDao;
	}

	public Dao<PlayListFavorites, User> getPlayListFavoritesDao() {
		if (mPlayListFavoritesDao == null) {
			try {
				mPlayListFavoritesDao = getDao(PlayListFavorites.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListFavoritesDao;
	}

	public Dao<ErrorException, Integer> getErrorDao() {
		if (mErrorDao == null) {
			try {
				mErrorDao = getDao(ErrorException.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mErrorDao;
	}
}
