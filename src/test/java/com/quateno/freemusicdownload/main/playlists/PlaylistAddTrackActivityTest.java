/*
 * Checks PlaylistAddTrackActivity, launched with a playlist id and title: its subtitle and the
 * name sorting of its favourites list. Loading runs on a thread that the activity keeps in a
 * private field. For that reason awaitLoad joins that thread and drains the main looper, after
 * launch and after each sort tap, before the adapter is read.
 */
package com.quateno.freemusicdownload.main.playlists;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.prirovik.freemusic.Beans;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Playlist;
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

    /**
     * Reads the titles in adapter order, which is the order shown on screen.
     */
    private static List<String> titles(AddTrackAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Track) adapter.getItem(i)).title);
        }
        return titles;
    }

    private static void awaitLoad(PlaylistAddTrackActivity activity) throws Exception {
        // Reflection reaches the private loadThread; joining it waits for the current load, and
        // idling the main looper then runs whatever that load posted.
        Field loadThread = PlaylistAddTrackActivity.class.getDeclaredField("loadThread");
        loadThread.setAccessible(true);
        ((Thread) loadThread.get(activity)).join();
        ShadowLooper.idleMainLooper();
    }

    /** The subtitle names the playlist; the name button sorts the favourites tab A to Z first, then Z to A. */
    @Test
    public void sortsFavoritesByNameBothWays() throws Exception {
        // The favourites are inserted out of name order so that a working sort is visible.
        new TrackDao(RuntimeEnvironment.getApplication()).addFavorites(Arrays.asList(
                Beans.track("2", "Beta"), Beans.track("1", "Alpha"), Beans.track("3", "Gamma")));
        PlaylistDao playlists = new PlaylistDao(RuntimeEnvironment.getApplication());
        playlists.insertPlaylists(Arrays.asList(new Playlist(null, "Mix", "0", null)));
        String playlistId = playlists.getPlaylists().get(0).id;

        Intent intent = new Intent("PlaylistAddTrackActivity.ADD_TRACK")
                .putExtra("playlistId", playlistId).putExtra("playlistTitle", "Mix");
        // The intent carries the playlist id and the title that the subtitle shows.
        PlaylistAddTrackActivity activity = Robolectric.buildActivity(PlaylistAddTrackActivity.class, intent).setup().get();
        awaitLoad(activity);
        assertEquals("Add to \"Mix\"", ((TextView) activity.findViewById(R.id.pat_sub_title)).getText().toString());

        // Each sort tap starts a new load, so each one is followed by awaitLoad; the first tap
        // gives A to Z and the second reverses it.
        activity.sortNameButton.performClick();
        awaitLoad(activity);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(activity.favoritesAdapter));

        activity.sortNameButton.performClick();
        awaitLoad(activity);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(activity.favoritesAdapter));
    }
}
