/*
 * Sets up the greenDAO schema for the playlist and video tables at version 2. It registers both
 * DAO classes, creates or drops their tables together, and hands out DaoSession objects built from
 * the registered configs. OpenHelper creates the tables on a new database, while DevOpenHelper
 * answers any version change by dropping both tables and recreating them, so stored rows are lost.
 */
package com.prirovik.freemusic.persistence.entity;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base class; a higher value makes an existing
     * database go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PlayListsEntityDao.createTable(db, ifNotExists);
        VideosEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PlayListsEntityDao.dropTable(db, ifExists);
        VideosEntityDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false omits IF NOT EXISTS, so this expects a database without these tables.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands on; a DAO not registered here
        // has no config in any session.
        registerDaoClass(PlayListsEntityDao.class);
        registerDaoClass(VideosEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes each session cache its own loaded entities by key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed when a table is absent; onCreate then recreates both
            // tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
