/*
 * Maps PlayListEntity objects to the PLAY_LISTS_ENTITY table for greenDAO. Properties fixes the
 * column order, createTable and dropTable manage the table, and the bind and read methods convert
 * between entity fields and statement or cursor positions in that same order. The key is the
 * playlist id string rather than a row id, so the key callbacks read it from the entity.
 */
package com.prirovik.freemusic.persistence.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PlayListsEntityDao extends AbstractDao<PlayListEntity, String> {

    public static final String TABLENAME = "PLAY_LISTS_ENTITY";

    /**
     * Properties of entity PlayListEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal matches the column position in createTable and the cursor offset in
         * readEntity; true marks the primary key.
         */
        public final static Property playListId = new Property(0, String.class, "playListId", true, "PLAY_LIST_ID");
        public final static Property playListDetails = new Property(1, String.class, "playListDetails", false, "PLAY_LIST_DETAILS");
    }


    public PlayListsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists both the table and its index are skipped when present, so repeated
        // calls do not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_LISTS_ENTITY\" (" +
                "\"PLAY_LIST_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: playListId
                "\"PLAY_LIST_DETAILS\" TEXT);"); // 1: playListDetails
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PLAY_LISTS_ENTITY_PLAY_LIST_ID ON PLAY_LISTS_ENTITY" +
                " (\"PLAY_LIST_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_LISTS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayListEntity entity) {
        // Clears old bindings first; a null field is then left unbound and stored as NULL, which
        // the NOT NULL key column rejects for playListId.
        stmt.clearBindings();

        String playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindString(1, playListId);
        }

        String playListDetails = entity.getPlayListDetails();
        if (playListDetails != null) {
            stmt.bindString(2, playListDetails);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayListEntity entity) {
        stmt.clearBindings();

        String playListId = entity.getPlayListId();
        if (playListId != null) {
            stmt.bindString(1, playListId);
        }

        String playListDetails = entity.getPlayListDetails();
        if (playListDetails != null) {
            stmt.bindString(2, playListDetails);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the same code works when
        // they start later in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PlayListEntity readEntity(Cursor cursor, int offset) {
        PlayListEntity entity = new PlayListEntity(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // playListId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // playListDetails

        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayListEntity entity, int offset) {
        entity.setPlayListId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPlayListDetails(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final String updateKeyAfterInsert(PlayListEntity entity, long rowId) {
        // rowId is ignored because the key is the string id the entity already holds.
        return entity.getPlayListId();
    }

    @Override
    public String getKey(PlayListEntity entity) {
        return entity != null ? entity.getPlayListId() : null;
    }

    @Override
    public boolean hasKey(PlayListEntity entity) {
        // A playlist with a null id counts as having no key.
        return entity.getPlayListId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update and refresh calls on loaded playlist rows.
        return true;
    }

}
