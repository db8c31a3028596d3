/*
 * Stores track metadata and per-track state in t_track, where a non-null lastPlayTime marks play
 * history and a non-null addFavoritesTime marks a favorite. saveTracks, markPlayed and
 * addFavorites upsert with INSERT OR REPLACE whose subselects read the row's old times before it
 * is replaced, so refreshing metadata never loses history or favorite state; saveTracks and
 * addFavorites also copy metadata into t_player_track. Readers build SQL and hand it to
 * queryTracks, which maps rows to Track objects. In this code t_track rows are removed only by
 * deleteOrphanTracks once nothing keeps them, and trimOldTracks and clearLastPlayed prepare that
 * by nulling play times.
 */
package com.quateno.freemusicdownload.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TrackDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public TrackDao(Context context){

        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    public void saveTracks(List<Track> tracks){
        // A null or empty list does nothing; otherwise any failure is printed and swallowed, and
        // the transaction ends without success, so none of the tracks are saved.
        if (tracks != null && !tracks.isEmpty()) {
            try {
                if (!database.isOpen()) {
                    database = dbHelper.getWritableDatabase();
                }
                database.beginTransaction();
                for (Track track : tracks) {
                    // The subselects run before the replace, so a track seen for the first time
                    // gets null times and a known one keeps its own; the queue update that follows
                    // touches metadata only and leaves its time columns alone.
                    database.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                            new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                    // Keep the player queue copy in sync.
                    database.execSQL("UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?",
                            new Object[]{track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<Track> queryTracks(String sql, String[] selectionArgs) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        List<Track> tracks = new ArrayList<Track>();
        Cursor cursor;
        // A null sql reads all of t_track; a custom query must select the columns read below by
        // name.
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

            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    public void deleteOrphanTracks(){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // A row survives if any playlist links it, the player queue holds it, it has a play
            // time or it is a favorite; for example, a track stored by saveTracks and never
            // played, favorited or queued is deleted.
            String sql = "DELETE FROM t_track WHERE id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) AND lastPlayTime IS NULL AND addFavoritesTime IS NULL";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Keeps the newest history entries; with 305 entries, subList(299, 305) clears positions 299
     * to 304.
     */
    public void trimOldTracks(){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        List<Track> history_tracks = getHistoryTracks();
        // Does nothing until there are more than 300 history entries; only tracks returned by
        // getHistoryTracks are trimmed, so favorites and queued or playlisted tracks keep their
        // play times.
        if(history_tracks != null && history_tracks.size() > 300){
            List<Track> remove_tracks = history_tracks.subList(299, history_tracks.size());
            List<String> ids = new ArrayList<>(remove_tracks.size());
            for(Track track : remove_tracks){
                ids.add(track.id);
            }
            // Clearing lastPlayTime does not delete the rows; a later deleteOrphanTracks removes
            // them.
            clearLastPlayed(ids);
        }
    }

    /**
     * Returns an open cursor over all of t_track that the caller must close; queryTracks closes
     * it.
     */
    public Cursor getAllCursor() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        String sql = "SELECT * FROM t_track";
        return database.rawQuery(sql, null);
    }

    public List<Track> getRecentlyPlayed(){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        // Unlike getHistoryTracks, this includes favorites and tracks in playlists or in the
        // queue, and it stops at 200 rows.
        String sql = "SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL ORDER BY t.lastPlayTime DESC LIMIT 200";
        return queryTracks(sql, null);
    }

    public List<Track> getHistoryTracks(){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        // History here means played tracks that are neither favorites nor linked to a playlist nor
        // in the player queue, newest first and without a limit; trimOldTracks counts exactly this
        // set.
        String sql = "SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL AND t.addFavoritesTime IS NULL AND t.id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) ORDER BY t.lastPlayTime DESC";
        return queryTracks(sql, null);
    }

    public List<Track> getFavorites(boolean desc){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        String sql;
        // desc puts the newest favorites first, otherwise the oldest come first; both cap the
        // result at 200 rows.
        if(desc){
            sql = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime DESC LIMIT 200";
        }else{
            sql = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime ASC LIMIT 200";
        }

        return queryTracks(sql, null);
    }

    public List<Track> getFavoritesByTitle(boolean desc){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        String sql;
        // Same filter and 200-row cap as getFavorites, but ordered by title; desc picks descending
        // title order.
        if(desc){
            sql = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title DESC LIMIT 200";
        }else{
            sql = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title ASC LIMIT 200";
        }
        return queryTracks(sql, null);
    }

    public List<Track> getPlaylistTracks(String playlistId){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        // Maps rows the same way as queryTracks; with no ORDER BY the tracks come in whatever
        // order SQLite returns, and linked ids without a t_track row are absent.
        String playlist_track_query_sql = "SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)";
        Cursor cursor = database.rawQuery(playlist_track_query_sql, new String[]{playlistId});
        List<Track> tracks = new ArrayList<Track>();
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

            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    public void markPlayed(Track track){
        if(track != null) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            // The upsert makes sure the row exists and keeps its old times, then the next
            // statement stamps lastPlayTime with SQLite's time(); both run in one transaction, so
            // a failure leaves neither change. t_player_track is not updated, and a null track
            // does nothing.
            database.beginTransaction();
            try {
                database.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                database.execSQL("UPDATE t_track SET lastPlayTime = time() WHERE id = ?", new Object[]{track.id});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void clearLastPlayed(List<String> trackIds){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // Ids without a t_track row match nothing and are skipped silently.
            for(String trackId : trackIds) {
                database.execSQL("UPDATE t_track SET lastPlayTime = NULL WHERE id = ?", new Object[]{trackId});
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    public void addFavorites(List<Track> tracks) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();

        try {
            // Upserts each track, syncs the queue's metadata, then stamps addFavoritesTime in both
            // tables; a track that is already a favorite gets a new time, which moves it in the
            // favorites order.
            for (Track track : tracks) {
                database.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                database.execSQL("UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?",
                        new Object[]{track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id});
                database.execSQL("UPDATE t_track SET addFavoritesTime = time() WHERE id = ?", new Object[]{track.id});

                database.execSQL("UPDATE t_player_track SET addFavoritesTime = time() WHERE id = ?", new Object[]{track.id});
            }
            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
        }
    }

    public void markFavorite(List<String> trackIds){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // Only updates existing rows: unlike addFavorites, ids not yet in t_track are not
            // added. Marking a track that is already a favorite resets its time.
            for(String trackId : trackIds) {
                database.execSQL("UPDATE t_track SET addFavoritesTime = time() WHERE id = ?", new Object[]{trackId});
                database.execSQL("UPDATE t_player_track SET addFavoritesTime = time() WHERE id = ?", new Object[]{trackId});
            }
            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
        }
    }

    public void unmarkFavorite(List<String> trackIds){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // Clears the favorite mark in both tables; the t_track row may then be removed by
            // deleteOrphanTracks if nothing else keeps it.
            for(String trackId : trackIds) {
                database.execSQL("UPDATE t_track SET addFavoritesTime = NULL WHERE id = ?", new Object[]{trackId});
                database.execSQL("UPDATE t_player_track SET addFavoritesTime = NULL WHERE id = ?", new Object[]{trackId});
            }
            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
        }
    }

    /**
     * Closes the connection; later calls reopen it through their isOpen checks.
     */
    public void close(){
        database.close();
    }
}
