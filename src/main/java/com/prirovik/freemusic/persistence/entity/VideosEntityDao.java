/*
 * Maps VideoEntity objects to the VIDEOS_ENTITY table for greenDAO. Properties fixes the order of
 * the four columns, and createTable, both bindValues overloads and both readEntity methods follow
 * it, so a column added or moved must change in each place together. VIDEO_INDEX_ID is a text
 * primary key supplied by the entity, while VIDEO_ID and PLAY_LIST_ID are plain nullable columns
 * that VideoLibrary queries on together.
 */
package com.prirovik.freemusic.persistence.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideosEntityDao extends AbstractDao<VideoEntity, String> {


    public static final String TABLENAME = "VIDEOS_ENTITY";

    /**
     * Properties of entity VideoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and matches bind position 1 and cursor offset 0; the other
         * properties shift the same way.
         */
        public final static Property videoIndexId = new Property(0, String.class, "videoIndexId", true, "VIDEO_INDEX_ID");
        public final static Property videoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        /**
         * Used with videoId in equality conditions by VideoLibrary; createTable gives neither
         * column an index.
         */
        public final static Property playListId = new Property(2, String.class, "playListId", false, "PLAY_LIST_ID");
        public final static Property videoDetails = new Property(3, String.class, "videoDetails", false, "VIDEO_DETAILS");
    }


    public VideosEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Shared by both statements so createAllTables can run them against a database that may
        // already have the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEOS_ENTITY\" (" +
                "\"VIDEO_INDEX_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: videoIndexId
                "\"VIDEO_ID\" TEXT," + // 1: videoId
                "\"PLAY_LIST_ID\" TEXT," + // 2: playListId
                "\"VIDEO_DETAILS\" TEXT);"); // 3: videoDetails
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VIDEOS_ENTITY_VIDEO_INDEX_ID" +
                " ON VIDEOS_ENTITY (\"VIDEO_INDEX_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEOS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoEntity entity) {
        // Clearing first matters because the statement is reused: a field left null must not keep
        // the previous row's value.
        stmt.clearBindings();

        String videoIndexId = entity.getVideoIndexId();
        if (videoIndexId != null) {
            // A null key leaves the NOT NULL primary key unbound, so the insert fails.
            stmt.bindString(1, videoIndexId);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindString(3, playListId);
        }

        String videoDetails = entity.getVideoDetails();
        if (videoDetails != null) {
            stmt.bindString(4, videoDetails);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoEntity entity) {
        // Same mapping for the platform SQLiteStatement type.
        stmt.clearBindings();

        String videoIndexId = entity.getVideoIndexId();
        if (videoIndexId != null) {
            stmt.bindString(1, videoIndexId);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindString(3, playListId);
        }

        String videoDetails = entity.getVideoDetails();
        if (videoDetails != null) {
            stmt.bindString(4, videoDetails);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VideoEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which matches the column order; a SQL NULL
        // becomes a null field.
        VideoEntity entity = new VideoEntity(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // videoIndexId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // playListId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // videoDetails
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoEntity entity, int offset) {
        // Overwrites every field, including ones now NULL, so values from before the refresh do
        // not survive.
        entity.setVideoIndexId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlayListId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoDetails(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final String updateKeyAfterInsert(VideoEntity entity, long rowId) {
        // The generated rowId is discarded since the entity's own index id is the key.
        return entity.getVideoIndexId();
    }

    @Override
    public String getKey(VideoEntity entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getVideoIndexId() : null;
    }

    @Override
    public boolean hasKey(VideoEntity entity) {
        return entity.getVideoIndexId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update or refresh loaded video rows.
        return true;
    }

}
