/*
 * Drives the playlists tab, fragment 4 of PlaybackService.mainFragment. It covers creating
 * playlists through the add dialog and deleting them by swipe or in edit mode. Inside one playlist
 * it covers adding tracks from favourites, recents and local audio, playing, shuffling, removing
 * and going back. Before each test an old-install MainActivity starts, three chart tracks are
 * fetched, the test audio provider is registered and media info is given for local media id 3. The
 * list sits on page 0 of the fragment's view pager and the detail on page 1, while the add screen
 * runs as a separate activity whose result is passed back by hand.
 */
package com.quateno.freemusicdownload.main.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.chartTracks;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.row;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.swipeLeft;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.tab;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.media.LocalTrackLoaderTest;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class PlaylistsFragmentTest {

    private Application app;
    private MainActivity activity;
    private List<Track> tracks;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Ui.startOldInstall();
        tracks = chartTracks(3);
        Robolectric.buildContentProvider(LocalTrackLoaderTest.AudioProvider.class).create("media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Opens the add dialog, types the title into its edit field and confirms; idling lets the new
     * row appear before the next call.
     */
    private void createPlaylist(View page, String title) {
        page.findViewById(R.id.playlists_add_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The add dialog creates playlists (not blank ones); swipe and edit mode delete them. */
    @Test
    public void createsAndDeletesPlaylists() {
        tab(R.id.playlists_button);
        PlaylistsFragment playlists = (PlaylistsFragment) PlaybackService.mainFragment.fragments.get(4);
        View page = playlists.getView();
        createPlaylist(page, "Road Trip");
        createPlaylist(page, "Old Songs");
        createPlaylist(page, "Rainy Day");
        // A title of only spaces is refused, so the three real titles remain, in creation order.
        createPlaylist(page, "  ");
        ListView list = (ListView) page.findViewById(R.id.playlists_list_view);
        assertEquals(Arrays.asList("Road Trip", "Old Songs", "Rainy Day"), titles(list));

        // Swiping row 1 reveals its remove button, and removing deletes Old Songs from both the
        // list and the database.
        swipeLeft(list, 1);
        assertTrue(row(list, 1).findViewById(R.id.front).getTranslationX() < 0);
        row(list, 1).findViewById(R.id.item_remove_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Road Trip", "Rainy Day"), titles(list));
        assertEquals(2, new PlaylistDao(app).getPlaylists().size());

        page.findViewById(R.id.playlists_edit_button).performClick();
        // Remove with nothing selected only shows the no-selection toast.
        page.findViewById(R.id.playlists_remove_button).performClick();
        assertEquals(activity.getString(R.string.error_no_playlist_selected), ShadowToast.getTextOfLatestToast());
        // Selecting row 1, now Rainy Day, and removing leaves only Road Trip, after which the edit
        // bar hides.
        row(list, 1).findViewById(R.id.front).performClick();
        page.findViewById(R.id.playlists_remove_button).performClick();
        assertEquals(Arrays.asList("Road Trip"), titles(list));
        assertEquals("Road Trip", new PlaylistDao(app).getPlaylists().get(0).title);
        assertEquals(View.GONE, page.findViewById(R.id.playlists_tab_bar).getVisibility());
    }

    /** Open, add from favourites/recents/local, play, shuffle, remove by swipe and edit mode, back. */
    @Test
    public void opensAPlaylistAddsPlaysShufflesRemovesAndGoesBack() throws Exception {
        new TrackDao(app).addFavorites(Arrays.asList(tracks.get(0)));
        // Playing the tracks from index 1 gives the recents tab of the add screen an entry to
        // offer.
        activity.playTracks(tracks, 1);
        new PlaylistDao(app).insertPlaylists(Arrays.asList(new Playlist(null, "Road Trip", "0", null)));
        tab(R.id.playlists_button);
        PlaylistsFragment playlists = (PlaylistsFragment) PlaybackService.mainFragment.fragments.get(4);
        View page = playlists.getView();
        ListView list = (ListView) page.findViewById(R.id.playlists_list_view);
        // Tapping a playlist moves the pager to page 1, where the detail shows that playlist's
        // title in its top bar.
        row(list, 0).findViewById(R.id.front).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, playlists.viewPager.getCurrentItem());
        View detail = playlists.detailFragment.getView();
        assertEquals("Road Trip", ((TextView) detail.findViewById(R.id.top_bar_title)).getText().toString());

        detail.findViewById(R.id.playlist_detail_add_button).performClick();
        // The add screen is started for a result, and the main activity is paused now and resumed
        // later, as it would be while that screen is in front.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        PlaylistAddTrackActivity add = Robolectric.buildActivity(PlaylistAddTrackActivity.class, forResult.intent).setup().get();
        waitForLists(add);
        // One item is picked from each tab: favourites position 0, recents position 0 and local
        // position 1.
        add.favoritesListView.performItemClick(null, 0, 0);
        add.recentsButton.performClick();
        add.recentsListView.performItemClick(null, 0, 0);
        add.localButton.performClick();
        add.localListView.performItemClick(null, 1, 0);
        add.doneButton.performClick();
        assertTrue(add.isFinishing());
        // The add screen's result code and intent are handed to the main activity by hand, as its
        // return would deliver them.
        shadowOf(activity).callOnActivityResult(forResult.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
        ListView trackList = (ListView) detail.findViewById(R.id.track_list_view);
        // Titles are compared as sets, so the order in which tracks were added is not checked.
        assertEquals(new HashSet<String>(Arrays.asList(tracks.get(0).title, tracks.get(1).title, "Apple Tree")),
                new HashSet<String>(titles(trackList)));

        row(trackList, 2).findViewById(R.id.front).performClick();
        // A tap in the detail list plays from the tapped row.
        assertEquals(titles(trackList).get(2), PlaybackService.instance.getCurrentTrack().title);
        // Shuffle plays the playlist from a random track: over many taps, each comes first.
        Set<String> first = new HashSet<String>();
        // If each shuffle starts on a uniformly random track, 30 taps miss a given one as first
        // with chance (2/3)^30, about 5 in a million, so all three should appear.
        for (int i = 0; i < 30; i++) {
            detail.findViewById(R.id.playlist_detail_shuffle_button).performClick();
            // Each shuffle queues the whole three-track playlist.
            assertEquals(3, PlaybackService.instance.trackList.size());
            first.add(PlaybackService.instance.getCurrentTrack().title);
        }
        assertEquals(new HashSet<String>(titles(trackList)), first);

        // One track goes by swipe and one by edit-mode selection, leaving one track in the list
        // and in the stored playlist.
        swipeLeft(trackList, 0);
        row(trackList, 0).findViewById(R.id.item_remove_button).performClick();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.playlist_detail_edit_button).performClick();
        row(trackList, 0).findViewById(R.id.front).performClick();
        detail.findViewById(R.id.playlist_detail_remove_button).performClick();
        assertEquals(1, trackList.getAdapter().getCount());
        List<Track> left = new TrackDao(app).getPlaylistTracks(new PlaylistDao(app).getPlaylists().get(0).id);
        assertEquals(titles(trackList), Arrays.asList(left.get(0).title));

        // Back returns the pager to the list page, where the playlist's row now reads 1 audio.
        detail.findViewById(R.id.back_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, playlists.viewPager.getCurrentItem());
        assertTrue(Ui.texts(page).contains("1 audio"));

        row(list, 0).findViewById(R.id.front).performClick();
        ShadowLooper.idleMainLooper();
        // From the detail page, the back key also returns the pager to page 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(0, playlists.viewPager.getCurrentItem());
    }

    /**
     * Waits until the local adapter has rows, so the local item clicked later exists.
     */
    private static void waitForLists(final PlaylistAddTrackActivity add) {
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return add.localAdapter.getCount() > 0;
            }
        });
    }
}
