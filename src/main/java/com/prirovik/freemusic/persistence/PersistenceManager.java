/*
 * Opens the app's greenDAO database and hands out its session, its raw Database and its two DAOs.
 * getInstance calls ProcessChecker.ensureInit and then returns the SharedPersistenceManager
 * singleton. The database opens in the constructor, so every instance has a ready session. The
 * nested helper adds three built-in playlists when the database is first created.
 */
package com.prirovik.freemusic.persistence;

import android.content.Context;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.persistence.entity.DaoMaster;
import com.prirovik.freemusic.persistence.entity.DaoSession;
import com.prirovik.freemusic.persistence.entity.PlayListEntity;
import com.prirovik.freemusic.persistence.entity.PlayListsEntityDao;
import com.prirovik.freemusic.persistence.entity.VideosEntityDao;
import com.prirovik.freemusic.runtime.bean.CreateNewPlayList;
import com.prirovik.freemusic.runtime.bean.MyFavoritePlayList;
import com.prirovik.freemusic.runtime.bean.PlayHistoryPlayList;

import org.greenrobot.greendao.database.Database;

public class PersistenceManager {
    private DaoSession daoSession;
    private Database database;

    public static PersistenceManager getInstance() {
        ProcessChecker.ensureInit();
        return SharedPersistenceManager.getInstance(FreeMusicApplication.getAppContext());
    }

    /**
     * The constructor is protected, so only subclasses and classes in this package can build an
     * instance. The database is opened here, before a subclass constructor body runs.
     */
    protected PersistenceManager() {
        initDatabase();
    }

    private void initDatabase() {
        // uses the default database; a SQLiteDatabase of your own could be created instead
        DaoMaster.DevOpenHelper helper = new PlaylistDatabaseHelper(FreeMusicApplication.getAppContext(), "FreeMusic");
        // getWritableDb opens the database file. On first creation it runs the helper's onCreate.
        database = helper.getWritableDb();

        DaoMaster daoMaster = new DaoMaster(database);
        // This one session supplies every DAO returned below.
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Database getDatabase() {
        return database;
    }

    public PlayListsEntityDao getPlayListsDao() {
        return getDaoSession().getPlayListsEntityDao();
    }

    public VideosEntityDao getVideosDao() {
        return getDaoSession().getVideosEntityDao();
    }

    public static class PlaylistDatabaseHelper extends DaoMaster.DevOpenHelper {

        public PlaylistDatabaseHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            super.onCreate(db);
            // Each built-in playlist goes through PlaylistRepository.toEntity, so its stored
            // details are the Gson JSON of that object.
            PlayListEntity playList = PlaylistRepository.toEntity(new CreateNewPlayList());
            PlayListEntity myFavoritePlayList = PlaylistRepository.toEntity(new MyFavoritePlayList());
            PlayListEntity playHistoryPlayList = PlaylistRepository.toEntity(new PlayHistoryPlayList());
            // Only the id and details columns are written. The column names come from the
            // generated DAO properties.
            db.execSQL("INSERT INTO PLAY_LISTS_ENTITY (\'" + PlayListsEntityDao.Properties.playListId.columnName + "\', \'" + PlayListsEntityDao.Properties.playListDetails.columnName + "\') VALUES (\'" + playList.getPlayListId() + "\', \'" + playList.getPlayListDetails() + "\')");
            db.execSQL("INSERT INTO PLAY_LISTS_ENTITY (\'" + PlayListsEntityDao.Properties.playListId.columnName + "\', \'" + PlayListsEntityDao.Properties.playListDetails.columnName + "\') VALUES (\'" + myFavoritePlayList.getPlayListId() + "\', \'" + myFavoritePlayList.getPlayListDetails() + "\')");
            db.execSQL("INSERT INTO PLAY_LISTS_ENTITY (\'" + PlayListsEntityDao.Properties.playListId.columnName + "\', \'" + PlayListsEntityDao.Properties.playListDetails.columnName + "\') VALUES (\'" + playHistoryPlayList.getPlayListId() + "\', \'" + playHistoryPlayList.getPlayListDetails() + "\')");
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // In greenDAO, DevOpenHelper's upgrade drops and recreates all tables and then calls
            // onCreate. That re-adds the three built-in playlists, while stored playlists and
            // videos are removed.
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
