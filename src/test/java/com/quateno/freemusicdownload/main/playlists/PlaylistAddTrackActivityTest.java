package com.quateno.freemusicdownload.main.playlists;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quateno.freemusicdownload.persistence.Playlist2;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAddTrackActivityTest {

    private static Track track(String id, String title) {
        Track track = new Track();
        track.id = id;
        track.title = title;
        return track;
    }

    private static List<String> titles(AddTrackAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Track) adapter.getItem(i)).title);
        }
        return titles;
    }

    private static void awaitLoad(PlaylistAddTrackActivity activity) throws Exception {
        Field loadThread = PlaylistAddTrackActivity.class.getDeclaredField("loadThread");
        loadThread.setAccessible(true);
        ((Thread) loadThread.get(activity)).join();
        ShadowLooper.idleMainLooper();
    }

    /** One device song, as LocalTrackLoader reads it from the media store. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Local song", "Me", 3L, 1000L});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The name button sorts the favourites tab A to Z first, then Z to A; done adds the picked
     * tracks, a device song included, and all of them show in the playlist.
     */
    @Test
    public void sortsFavoritesByNameAndAddsPickedTracks() throws Exception {
        new TrackDao(RuntimeEnvironment.getApplication()).addFavorites(Arrays.asList(
                track("2", "Beta"), track("1", "Alpha"), track("3", "Gamma")));
        PlaylistDao playlists = new PlaylistDao(RuntimeEnvironment.getApplication());
        playlists.insertPlaylists(Arrays.asList(new Playlist2(null, "Mix", "0", null)));
        String playlistId = playlists.getPlaylists().get(0).id;

        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent("PlaylistAddTrackActivity.ADD_TRACK")
                .putExtra("playlistId", playlistId).putExtra("playlistTitle", "Mix");
        PlaylistAddTrackActivity activity = Robolectric.buildActivity(PlaylistAddTrackActivity.class, intent).setup().get();
        awaitLoad(activity);

        activity.sortNameButton.performClick();
        awaitLoad(activity);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(activity.favoritesAdapter));

        activity.sortNameButton.performClick();
        awaitLoad(activity);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(activity.favoritesAdapter));

        activity.favoritesListView.performItemClick(null, 0, 0);
        activity.localListView.performItemClick(null, 0, 0);
        activity.doneButton.performClick();
        List<Track> added = new TrackDao(RuntimeEnvironment.getApplication()).getPlaylistTracks(playlistId);
        assertEquals(2, added.size());
        assertEquals("Local song", added.get(0).id.equals("local_7") ? added.get(0).title : added.get(1).title);
    }
}
