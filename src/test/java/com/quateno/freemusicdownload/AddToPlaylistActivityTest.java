/*
 * A Robolectric test of AddToPlaylistActivity in the old-install setup, reached from a recents row
 * of the track UI. Setup starts MainActivity through Ui.startOldInstall and takes two chart tracks
 * from RecentsFragmentTest. The screen loads its playlists asynchronously, so every check of their
 * number goes through waitForPlaylists. The test checks that done without a pick only toasts, then
 * creates a playlist in a dialog, picks it, and reads the stored tracks through TrackDao.
 */
package com.quateno.freemusicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.chartTracks;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.row;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.tab;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class AddToPlaylistActivityTest {

    private Application app;
    private MainActivity activity;
    private List<Track> tracks;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Ui.startOldInstall();
        tracks = chartTracks(2);
    }

    /**
     * Blocks until the screen's adapter holds exactly the given number of playlists; other tests
     * can call it since it is public and static.
     */
    public static void waitForPlaylists(final AddToPlaylistActivity screen, final int count) {
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return screen.playlistAdapter.getCount() == count;
            }
        });
    }

    /** From a recents row: done without a pick toasts; a playlist made here, picked, gets the track. */
    @Test
    public void addsTheTrackToAPlaylistMadeOnTheScreen() {
        // One stored playlist before the screen opens, so the screen starts with a count of 1.
        new PlaylistDao(app).insertPlaylists(Arrays.asList(new Playlist(null, "Old", "0", null)));
        // Plays the second track; the title check below shows it is the one behind recents row 0.
        activity.playTracks(tracks, 1);
        tab(R.id.recents_button);
        // The fragment at index 2 is the recents page, reached through PlaybackService's static
        // mainFragment.
        View recents = PlaybackService.mainFragment.fragments.get(2).getView();
        row((ListView) recents.findViewById(R.id.recents_list_view), 0).findViewById(R.id.playlist_add_button).performClick();
        // The add button records an Intent, and the screen is built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AddToPlaylistActivity screen = Robolectric.buildActivity(AddToPlaylistActivity.class, intent).setup().get();
        waitForPlaylists(screen, 1);
        assertEquals(tracks.get(1).title, ((TextView) screen.findViewById(R.id.atp_top_title)).getText().toString());
        screen.findViewById(R.id.done_button).performClick();
        // Without a pick, done shows this toast and keeps the screen open.
        assertEquals(screen.getString(R.string.error_no_playlist_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.add_playlist_menu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Quiet");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new playlist is appended after "Old", so it sits at index 1.
        waitForPlaylists(screen, 2);
        assertEquals("Quiet", screen.playlists.get(1).title);
        // A null view and id 0 are enough here; position 1 selects "Quiet".
        screen.playlistListView.performItemClick(null, 1, 0);
        screen.findViewById(R.id.done_button).performClick();
        assertTrue(screen.isFinishing());
        // The played track is the first track stored under the new playlist's id.
        assertEquals(tracks.get(1).id, new TrackDao(app).getPlaylistTracks(screen.playlists.get(1).id).get(0).id);
    }
}
