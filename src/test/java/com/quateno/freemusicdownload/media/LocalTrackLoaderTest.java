/*
 * Checks LocalTrackLoader against a content provider registered under the media authority. Its
 * in-memory table holds three audio rows, one of them with is_music 0. Because queries run through
 * real SQLite, the loader's selection and sort order decide which rows come back and in what
 * order.
 */
package com.quateno.freemusicdownload.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quateno.freemusicdownload.persistence.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalTrackLoaderTest {

    /** The "media" authority over an in-memory table, so selection and order are applied for real. */
    public static class AudioProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER, title TEXT, artist TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER)");
            db.execSQL("INSERT INTO audio VALUES (1, 'Zebra Song', 'Ann', 10, 200000, 1), (2, 'Alarm Beep', 'System', 11, 2000, 0), (3, 'Apple Tree', 'Bob', 12, 180000, 1)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so every query under the authority reads the one audio table.
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are not served; they return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void musicRowsBecomeLocalTracksWithAlbumArtwork() {
        Robolectric.buildContentProvider(AudioProvider.class).create("media");
        LocalTrackLoader loader = new LocalTrackLoader(RuntimeEnvironment.getApplication());

        // With true, only the two rows with is_music 1 come back, Apple Tree before Zebra Song;
        // with false, all three come back.
        List<Track> music = loader.loadTracks(true);
        assertEquals(2, music.size());
        Track first = music.get(0);
        assertEquals("local_3", first.id);
        assertEquals("Apple Tree", first.title);
        assertEquals("Bob", first.username);
        // Row 3's artist becomes the username, and its album_id 12 becomes the artwork string
        // "12".
        assertEquals("12", first.artworkUrl);
        assertEquals(180000, first.duration);
        assertEquals("local_1", music.get(1).id);
        assertEquals(3, loader.loadTracks(false).size());

        // No album art and no embedded picture: the fallback cover only when allowed.
        assertNotNull(loader.loadArtwork(3, 12, true));
        assertNull(loader.loadArtwork(3, 12, false));
    }
}
