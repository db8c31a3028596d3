/*
 * Manages playlists in t_playlist and their track links in t_playlist_track, reading track details
 * from t_track. Writes run in transactions so a batch lands whole or not at all; insertPlaylists
 * prints and swallows its errors, while the other writers let them propagate after the rollback.
 * getPlaylists derives each playlist's track count and cover from the linked t_track rows. The
 * data methods reopen the database through the DatabaseHelper when the held connection was closed,
 * for example by close.
 */
package com.quateno.freemusicdownload.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public PlaylistDao(Context context){

        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Writes only the title; the first column receives null, so the id, count and artworkUrl set
     * on the Playlist objects are not stored.
     */
    public void insertPlaylists(List<Playlist> playlists) {
        try {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            for (Playlist playlist : playlists) {
                database.execSQL("INSERT INTO t_playlist VALUES(?, ?)",
                        new Object[]{null, playlist.title});
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void deletePlaylists(List<String> playlistIds) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // Link rows go first, then the playlist row, all in one transaction; the tracks
            // themselves stay in t_track until TrackDao.deleteOrphanTracks removes the ones
            // nothing else uses.
            for (String id : playlistIds) {
                String sql = "DELETE FROM t_playlist_track WHERE playlistId = ?";
                database.execSQL(sql, new Object[]{id});
                sql = "DELETE FROM t_playlist WHERE id = ?";
                database.execSQL(sql, new Object[]{id});
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    public void removeTracksFromPlaylist(List<String> trackIds, String playlistId){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        database.beginTransaction();
        try{
            // Removes only the link rows; the t_track entries are kept.
            for (String id : trackIds) {
                String sql = "DELETE FROM t_playlist_track WHERE playlistId = ? AND trackId = ?";
                database.execSQL(sql, new Object[]{playlistId, id});
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    public List<Playlist> getPlaylists() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        List<Playlist> playlists = new ArrayList<>();
        String sql = "SELECT * FROM t_playlist";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Playlist playlist = new Playlist();

            playlist.id = cursor.getString(cursor.getColumnIndex("id"));
            playlist.title = cursor.getString(cursor.getColumnIndex("title"));
            playlists.add(playlist);

            // Runs one extra query per playlist. count is the number of linked ids that still have
            // a t_track row: links to ids A, B and C with only A and B in t_track give "2".
            String playlist_track_query_sql = "SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)";
            Cursor pt_cursor = database.rawQuery(playlist_track_query_sql, new String[]{playlist.id});
            playlist.count = String.valueOf(pt_cursor.getCount());

            // The cover is the artworkUrl of the first row returned; with no ORDER BY that is
            // whichever row SQLite yields first, and an empty playlist keeps artworkUrl null.
            if(pt_cursor.moveToFirst()){
                playlist.artworkUrl = pt_cursor.getString(pt_cursor.getColumnIndex("artworkUrl"));
            }
            pt_cursor.close();
        }
        cursor.close();
        return playlists;
    }

    public void addTracksToPlaylist(List<String> trackIds, String playlistId){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        // A null or empty list writes nothing; the ids are linked as given, without checking that
        // t_track has them.
        if(trackIds != null && trackIds.size() != 0) {
            database.beginTransaction();
            try {
                for (String trackId : trackIds) {
                    String relationTable = "INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)";
                    database.execSQL(relationTable, new Object[]{playlistId, trackId});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void insertTracksIntoPlaylist(List<Track> tracks, String playlistId){
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        if(tracks != null && tracks.size() != 0) {
            database.beginTransaction();
            try {
                // Unlike addTracksToPlaylist, this stores each track itself first: the INSERT OR
                // REPLACE rewrites its metadata while the two subselects carry over the existing
                // lastPlayTime and addFavoritesTime, which are null for a new id.
                for (Track track : tracks) {
                    String trackTable = "INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))";
                    database.execSQL(trackTable, new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                    String relationTable = "INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)";
                    database.execSQL(relationTable, new Object[]{playlistId, track.id});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Closes the connection; later calls on this object reopen it through their isOpen check.
     */
    public void close(){
        database.close();
    }
}
