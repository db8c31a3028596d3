/*
 * Keeps the player queue in table t_player_track: replacePlayerTracks swaps the whole queue in one
 * transaction, clear empties it, and query or getAllCursor read it back as Track objects or as a
 * raw cursor. Each of these four methods first checks the SQLiteDatabase it holds and takes a new
 * writable one from the DatabaseHelper if that one was closed, so the object stays usable after
 * the database is closed elsewhere.
 */
package com.quateno.freemusicdownload.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlayerTrackDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public PlayerTrackDao(Context context){

        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    public void replacePlayerTracks(List<Track> tracks) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        // The delete and all inserts share one transaction, so if any insert throws,
        // endTransaction rolls back and the old queue stays; an empty list leaves the queue empty.
        database.beginTransaction();
        try {
            database.execSQL("delete from t_player_track");
            for (Track track : tracks) {
                // The play and favorite times are taken over from t_track.
                database.execSQL("INSERT OR REPLACE INTO t_player_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void clear() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }

        String sql = "delete from t_player_track";
        database.execSQL(sql);
    }

    public List<Track> query(String sql, String[] selectionArgs) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        List<Track> tracks = new ArrayList<Track>();
        Cursor cursor;
        // A null sql reads every queue row via getAllCursor; any other query must return columns
        // with the names read below, since each field is looked up by column name.
        if(sql == null){
            cursor = getAllCursor();
        }else{
            cursor = database.rawQuery(sql, selectionArgs);
        }
        while (cursor.moveToNext()) {
            Track track = new Track();

            track.id = cursor.getString(cursor.getColumnIndex("id"));
            track.title = cursor.getString(cursor.getColumnIndex("title"));
            track.username = cursor.getString(cursor.getColumnIndex("username"));
            track.artworkUrl = cursor.getString(cursor.getColumnIndex("artworkUrl"));
            track.streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            track.permalinkUrl = cursor.getString(cursor.getColumnIndex("permalinkUrl"));
            track.playbackCount = cursor.getLong(cursor.getColumnIndex("playbackCount"));
            track.likesCount = cursor.getLong(cursor.getColumnIndex("likesCount"));
            track.duration = cursor.getLong(cursor.getColumnIndex("duration"));

            // These two columns are copied from t_track when the queue is filled; afterwards
            // TrackDao's favorite methods also update addFavoritesTime here, but nothing here
            // updates lastPlayTime.
            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /**
     * Returns an open cursor over the whole queue; query closes it, but any other caller must
     * close it itself.
     */
    public Cursor getAllCursor() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        String sql = "SELECT * FROM t_player_track";
        return database.rawQuery(sql, null);
    }
}
