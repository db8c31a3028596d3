/*
 * Drives the favourites tab of MainActivity under Robolectric: sorting favourites by date and by
 * name, removing them by swipe or in edit mode, and sending selected ids to the add-to-playlist
 * screen. It also covers the local sub-tab that lists, plays and sends device audio. Each test
 * starts an old-install MainActivity and takes three chart tracks in start. It reaches the page
 * through PlaybackService.mainFragment, whose fragments list holds this page at index 3.
 * Favourites are written straight through TrackDao before the page is shown, and helpers imported
 * from RecentsFragmentTest do the tab switching, row lookup, swiping and title reading.
 */
package com.quateno.freemusicdownload.main.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.chartTracks;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.nextSecond;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.row;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.swipeLeft;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.tab;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.AddToPlaylistActivity;
import com.quateno.freemusicdownload.AddToPlaylistActivityTest;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.media.LocalTrackLoaderTest;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class FavoritesFragmentTest {

    private Application app;
    private MainActivity activity;
    private List<Track> tracks;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Ui.startOldInstall();
        tracks = chartTracks(3);
    }

    /**
     * Switches tab with the given button and returns the root view of fragment 3; both the
     * favourites and the local buttons land on this one fragment, which shows a different
     * container for each.
     */
    private View page(int buttonId) {
        tab(buttonId);
        return PlaybackService.mainFragment.fragments.get(3).getView();
    }

    /** Newest favourite first; the date button flips to oldest first and back, the name button A-Z then Z-A. */
    @Test
    public void sortsByDateAndByNameBothWays() throws Exception {
        for (Track track : tracks) {
            new TrackDao(app).addFavorites(Arrays.asList(track));
            // Waiting a second between inserts gives each favourite a later time, so date order is
            // well defined and the last chart track is the newest.
            nextSecond();
        }
        View page = page(R.id.favorites_button);
        ListView list = (ListView) page.findViewById(R.id.favorites_list_view);
        List<String> byDate = titles(list);
        // The list shows newest first, so reversing it gives insertion order, which the next
        // assertion checks against the chart order.
        Collections.reverse(byDate);
        assertEquals(Arrays.asList(tracks.get(0).title, tracks.get(1).title, tracks.get(2).title), byDate);
        List<String> byName = new ArrayList<String>(byDate);
        Collections.sort(byName);
        // The first date tap shows oldest first, matching the reversed list, and the second tap
        // flips back to newest first.
        page.findViewById(R.id.favorites_sort_date_button).performClick();
        assertEquals(byDate, titles(list));
        page.findViewById(R.id.favorites_sort_date_button).performClick();
        Collections.reverse(byDate);
        assertEquals(byDate, titles(list));
        // The first name tap sorts A to Z; the second tap gives Z to A.
        page.findViewById(R.id.favorites_sort_name_button).performClick();
        assertEquals(byName, titles(list));
        page.findViewById(R.id.favorites_sort_name_button).performClick();
        Collections.reverse(byName);
        assertEquals(byName, titles(list));
    }

    /** Swipe and edit mode remove favourites; a row's and the edit bar's playlist buttons send the ids. */
    @Test
    public void removesAndAddsToPlaylistByRowAndInEditMode() throws Exception {
        new TrackDao(app).addFavorites(tracks);
        View page = page(R.id.favorites_button);
        ListView list = (ListView) page.findViewById(R.id.favorites_list_view);
        View edit = page.findViewById(R.id.edit_button);
        // Sorting by name fixes the row positions before the ids at rows 1 and 2 are captured as
        // second and third.
        page.findViewById(R.id.favorites_sort_name_button).performClick();
        List<String> shown = titles(list);
        String second = ((Track) list.getAdapter().getItem(1)).id, third = ((Track) list.getAdapter().getItem(2)).id;
        // Two taps toggle edit mode on and off, so the swipe below runs in normal mode.
        edit.performClick();
        edit.performClick();

        // Swiping row 0 left slides its front layer aside, which the negative translation
        // confirms, and reveals the remove button.
        swipeLeft(list, 0);
        assertTrue(row(list, 0).findViewById(R.id.front).getTranslationX() < 0);
        row(list, 0).findViewById(R.id.item_remove_button).performClick();
        // Drains the main looper so the removal shows in the list before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(shown.subList(1, 3), titles(list));
        assertEquals(2, new TrackDao(app).getFavorites(true).size());

        // After the removal, row 1 holds the former third track, so its playlist button must send
        // that id alone.
        row(list, 1).findViewById(R.id.playlist_add_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(third), add.getStringArrayListExtra("selectedTrackIdList"));

        edit.performClick();
        // In edit mode a tap on a row front selects it; row 0 is now the former second track, so
        // the edit bar's playlist button sends only that id.
        row(list, 0).findViewById(R.id.front).performClick();
        page.findViewById(R.id.favorites_playlist_button).performClick();
        add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(second), add.getStringArrayListExtra("selectedTrackIdList"));

        edit.performClick();
        row(list, 0).findViewById(R.id.front).performClick();
        row(list, 1).findViewById(R.id.front).performClick();
        // With both remaining rows selected, remove empties the list and the stored favourites,
        // and the edit bar is hidden again.
        page.findViewById(R.id.favorites_remove_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new TrackDao(app).getFavorites(true).size());
        assertEquals(View.GONE, page.findViewById(R.id.favorites_tab_bar).getVisibility());
    }

    /** The local tab lists the device's music; a tap plays it from the media store, the playlist buttons send the tracks. */
    @Test
    public void localTabListsDeviceMusicPlaysAndAddsToPlaylist() throws Exception {
        // Registers the test audio provider under the media authority so the local tab's query
        // finds device tracks, and gives media info for media id 1 so the shadow player can play
        // it.
        Robolectric.buildContentProvider(LocalTrackLoaderTest.AudioProvider.class).create("media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View page = page(R.id.local_button);
        assertEquals(View.VISIBLE, page.findViewById(R.id.local_container).getVisibility());
        ListView list = (ListView) page.findViewById(R.id.local_list_view);
        assertEquals(Arrays.asList("Apple Tree", "Zebra Song"), titles(list));

        // Row 1, Zebra Song, is the item with id local_1, which the assertion after idling
        // confirms is now playing.
        row(list, 1).findViewById(R.id.front).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PlaybackService.instance.isPlaying());
        assertEquals("local_1", PlaybackService.instance.getCurrentTrack().id);

        // A playlist must exist for the add screen to list; that screen is built from the intent
        // the row button started, and its first item is picked.
        new PlaylistDao(app).insertPlaylists(Arrays.asList(new Playlist(null, "Mix", "0", null)));
        row(list, 0).findViewById(R.id.playlist_add_button).performClick();
        AddToPlaylistActivity screen = Robolectric.buildActivity(AddToPlaylistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        AddToPlaylistActivityTest.waitForPlaylists(screen, 1);
        ((ListView) screen.findViewById(R.id.playlist_list_view)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.done_button).performClick();
        String mix = new PlaylistDao(app).getPlaylists().get(0).id;
        assertEquals("Apple Tree", new TrackDao(app).getPlaylistTracks(mix).get(0).title);

        page.findViewById(R.id.edit_button).performClick();
        row(list, 1).findViewById(R.id.front).performClick();
        page.findViewById(R.id.local_playlist_button).performClick();
        // Local tracks are sent whole as parcelables under selectedTrackList, while favourites
        // send only ids under selectedTrackIdList.
        List<Track> sent = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("selectedTrackList");
        assertEquals("local_1", sent.get(0).id);
        assertEquals(View.GONE, page.findViewById(R.id.local_tab_bar).getVisibility());
    }
}
