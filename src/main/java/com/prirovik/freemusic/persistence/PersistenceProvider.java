/*
 * A ContentProvider that carries history, favorite and last-played-id requests through a
 * ContentResolver, with static helpers that build each request. A write carries an operation code
 * and a serialized Video in ContentValues. insert and update decode them. When AppRuntime is
 * initialized, they post the change to the main thread to go through the runtime; otherwise they
 * write directly through VideoLibrary. Queries read VIDEOS_ENTITY through PersistenceManager. The
 * helpers catch resolver exceptions and report them instead of throwing.
 */
package com.prirovik.freemusic.persistence;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirovik.freemusic.ExceptionReporter;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.entity.VideosEntityDao;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.BackgroundThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access provider, mainly for syncing between processes; outside code may only use it
 * through a ContentResolver.
 */
public class PersistenceProvider extends ContentProvider {
    /**
     * All three URIs share one authority. The handlers match them with equals, so a request URI
     * must match the full path exactly.
     */
    public static final Uri HISTORY_URI = Uri.parse("content://com.quateno.freemusicdownload.persistence.PersistenceProvider/persistence/history");
    public static final Uri FAVORITE_URI = Uri.parse("content://com.quateno.freemusicdownload.persistence.PersistenceProvider/persistence/favorite");
    public static final Uri PREFERENCE_URI = Uri.parse("content://com.quateno.freemusicdownload.persistence.PersistenceProvider/preference");

    @Override
    public boolean onCreate() {
        // Nothing is opened here. Storage is reached on first use through PersistenceManager or
        // VideoLibrary.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // For FAVORITE_URI, the selection string is ignored and selectionArgs[0] is taken as the
        // video id. For example, id abc matches videoIndexId MY_FAVORITE_PLAYLIST_ID_abc.
        if (FAVORITE_URI.equals(uri)) {
            cursor = PersistenceManager.getInstance().getDatabase().rawQuery(
                    "SELECT * FROM VIDEOS_ENTITY" +
                            " WHERE " + VideosEntityDao.Properties.videoIndexId.columnName + " = ?",
                    new String[]{"MY_FAVORITE_PLAYLIST_ID_" + selectionArgs[0]});
        } else if (HISTORY_URI.equals(uri)) {
            // History ignores every argument and returns all rows whose playListId is the history
            // playlist's id.
            cursor = PersistenceManager.getInstance().getDatabase().rawQuery("SELECT * FROM VIDEOS_ENTITY" +
                    " WHERE " + VideosEntityDao.Properties.playListId.columnName + " = 'PLAY_HISTORY_PLAYLIST_ID'", null);
        }

        // Any other URI returns null.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (HISTORY_URI.equals(uri)) {
            // Unknown operation codes match no case and do nothing.
            switch (values.getAsInteger(KEY_OPERATION_FLAG)) {
                case OP_ADD_TO_HISTORY:
                    final Video video = Video.toVideo(values.getAsString(KEY_VIDEO_JSON));
                    // When the runtime is up, the add is posted to the main thread and applied
                    // through the runtime's database. Otherwise the video is tagged with the
                    // history playlist id and saved directly.
                    if (AppRuntime.getInstance().isInitialized()) {
                        BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppRuntime.getInstance().getDatabase().addToHistory(video);
                            }
                        });
                    } else {
                        video.setPlayListId("PLAY_HISTORY_PLAYLIST_ID");
                        VideoLibrary.saveVideo(video);
                    }
                    break;
            }
        }
        // This returns null even after a successful add.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Deletes are not handled, and the count is always 0.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (PREFERENCE_URI.equals(uri)) {
            switch (values.getAsInteger(KEY_OPERATION_FLAG)) {
                case OP_SET_LAST_PLAYING_ID:
                    // A new AppPreferences is built on each call. It writes to the same named
                    // preferences file every time.
                    new AppPreferences(FreeMusicApplication.getAppContext()).getLastPlaying().put(values.getAsString(KEY_LAST_PLAYING_ID));
                    break;
            }
        } else if (FAVORITE_URI.equals(uri)) {
            switch (values.getAsInteger(KEY_OPERATION_FLAG)) {
                case OP_TOGGLE_FAVORITE:
                    final Video video = Video.toVideo(values.getAsString(KEY_VIDEO_JSON));
                    if (AppRuntime.getInstance().isInitialized()) {
                        BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppRuntime.getInstance().getStore().toggleVideo(video);
                            }
                        });
                    } else {
                        // Without the runtime, the toggle is applied directly through
                        // VideoLibrary.
                        VideoLibrary.toggleFavorite(video);
                    }
                    break;
            }
        }
        // This returns 0 whatever was changed, so callers cannot tell from the count whether a
        // write happened.
        return 0;
    }

    private static ContentResolver getResolver() {
        return FreeMusicApplication.getAppContext().getContentResolver();
    }

    /**
     * The id is packed with its operation code. Resolver failures are reported, not thrown.
     */
    public static void setLastPlayingId(String id) {
        ContentValues values = new ContentValues();
        values.put(KEY_OPERATION_FLAG, OP_SET_LAST_PLAYING_ID);
        values.put(KEY_LAST_PLAYING_ID, id);

        try {
            getResolver().update(PREFERENCE_URI, values, null, null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    public static void insertHistory(Video video) {
        ContentValues values = new ContentValues();
        values.put(KEY_OPERATION_FLAG, OP_ADD_TO_HISTORY);
        values.put(KEY_VIDEO_ID, video.getId());
        // The whole Video is sent as its toString() text, which insert turns back into a Video
        // with Video.toVideo.
        values.put(KEY_VIDEO_JSON, video.toString());

        try {
            getResolver().insert(HISTORY_URI, values);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    public static List<Video> getHistory() {
        List<Video> videos = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A query failure is reported and leaves cursor null, which gives an empty list. The
            // outer finally closes any cursor that was opened.
            try {
                cursor = getResolver().query(HISTORY_URI, null, null, null, null);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The videoDetails column of each row is decoded into a Video. If that
                        // column is missing, every row is skipped.
                        final int columnIndex = cursor.getColumnIndex(VideosEntityDao.Properties.videoDetails.columnName);
                        if (-1 != columnIndex) {
                            Video video = Video.toVideo(cursor.getString(columnIndex));
                            videos.add(video);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    public static boolean isFavorite(Video video) {
        Cursor cursor = null;
        try {
            // query ignores the selection string and uses only the id in selectionArgs, matched
            // with the favorite prefix.
            cursor = getResolver().query(FAVORITE_URI, null, "WHERE id=?", new String[]{video.getId()}, null);
            // A video counts as a favorite when at least one row matches. A null cursor or an
            // exception gives false.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This sends a toggle request, not an add. update applies OP_TOGGLE_FAVORITE, so the result
     * depends on whether the video is already a favorite.
     */
    public static void addFavorite(Video video) {
        ContentValues values = new ContentValues();
        values.put(KEY_OPERATION_FLAG, OP_TOGGLE_FAVORITE);
        values.put(KEY_VIDEO_ID, video.getId());
        values.put(KEY_VIDEO_JSON, video.toString());

        try {
            getResolver().update(FAVORITE_URI, values, null, null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * These keys and codes are shared by the static helpers and by the insert and update handlers.
     * Both sides must use the same values.
     */
    private static final String KEY_OPERATION_FLAG = ":operation_flag";
    private static final int OP_SET_LAST_PLAYING_ID = 1000;
    private static final int OP_ADD_TO_HISTORY = 1001;
    private static final int OP_TOGGLE_FAVORITE = 1003;
    private static final String KEY_LAST_PLAYING_ID = ":last_playing_id";
    private static final String KEY_VIDEO_ID = ":video_id";
    private static final String KEY_VIDEO_JSON = ":video_json";
}
