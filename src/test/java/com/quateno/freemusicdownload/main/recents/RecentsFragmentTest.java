/*
 * Robolectric tests of the recents tab, plus static helpers that other test classes import. Before
 * each test an old install is started and three chart tracks are fetched, with their streams
 * registered on the shadow media player. playAndOpenRecents plays those tracks in a chosen order
 * through the activity and waits for the next wall-clock second after each play. It then clicks
 * the recents tab button and takes the third fragment of the main fragment's list. The tests drive
 * rows laid out by row and swipeLeft, then check the adapter's titles and what TrackDao reads back
 * from the store.
 */
package com.quateno.freemusicdownload.main.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.api.TrackRepository;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class RecentsFragmentTest {

    private Application app;
    private MainActivity activity;
    private List<Track> tracks;

    /** The first chart tracks of the track API stand-in, with their streams playable. Shared by the track UI's job tests. */
    public static List<Track> chartTracks(int count) throws Exception {
        List<Track> tracks = new TrackRepository(RuntimeEnvironment.getApplication()).fetchTracks(0, count, false);
        for (Track track : tracks) {
            // Each stream is registered as 60000 ms long with no preparation delay, so the shadow
            // player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return tracks;
    }

    /** The store stamps play and favourite times with SQLite's time(), to the second: waits for the next second. */
    public static void nextSecond() throws InterruptedException {
        // Integer division truncates to the whole second. At 12345 ms the loop sleeps in 10 ms
        // steps until the clock reads 13000 ms or later, so a call waits at most about one second.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(10);
        }
    }

    public static void tab(int buttonId) {
        // Needs a started activity, because the main fragment comes from PlaybackService's static
        // field. Idling the main looper runs the work the click posted before the caller asserts.
        PlaybackService.mainFragment.getView().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Walks the whole adapter, not only the rows on screen; an item that is neither a Track
        // nor a Playlist would fail the cast.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof Track ? ((Track) item).title : ((Playlist) item).title);
        }
        return titles;
    }

    /** The row at position, the list laid out on a 480 x 800 screen. */
    public static View row(ListView list, int position) {
        // Exact 480 by 800 specs make the list create its child rows; without measure and layout
        // it has no children to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Children are numbered from the first visible row, so the position is shifted by
        // getFirstVisiblePosition; a position off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger drags the row from right to left. */
    public static void swipeLeft(ListView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, y, 0));
        // There are seven moves, at x 420, 360 and so on down to 60, each stamped 450 minus x ms
        // after the press: 30, 90 and up to 390 ms. The up at 400 ms ends a 390 px drag to the
        // left.
        for (int x = 420; x >= 60; x -= 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 60, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Ui.startOldInstall();
        tracks = chartTracks(3);
    }

    /** Plays the tracks in this order, as a tap on a listing does, then opens the recents tab. */
    private RecentsFragment playAndOpenRecents(int... order) throws Exception {
        for (int i : order) {
            // nextSecond after each play keeps the play times apart, so no two stamps tie and the
            // newest-first order is fixed.
            activity.playTracks(tracks, i);
            nextSecond();
        }
        tab(R.id.recents_button);
        // The recents fragment sits at index 2 of the main fragment's list.
        return (RecentsFragment) PlaybackService.mainFragment.fragments.get(2);
    }

    @Test
    public void playedTracksShowNewestFirstAndATapPlaysFromThere() throws Exception {
        RecentsFragment recents = playAndOpenRecents(0, 2, 1);
        ListView list = (ListView) recents.getView().findViewById(R.id.recents_list_view);
        // The tracks were played 0, 2, 1, so newest first reads 1, 2, 0.
        assertEquals(Arrays.asList(tracks.get(1).title, tracks.get(2).title, tracks.get(0).title), titles(list));

        // Row 2 holds track 0. Tapping its front plays it, and as the newest play it moves to the
        // top of the list.
        row(list, 2).findViewById(R.id.front).performClick();
        assertEquals(tracks.get(0).id, PlaybackService.instance.getCurrentTrack().id);
        assertEquals(tracks.get(0).title, titles(list).get(0));
    }

    /** A swipe (after edit mode set the 70 % offset) uncovers remove; edit mode removes picked rows. */
    @Test
    public void removesOneBySwipeAndSeveralInEditMode() throws Exception {
        RecentsFragment recents = playAndOpenRecents(0, 1, 2);
        ListView list = (ListView) recents.getView().findViewById(R.id.recents_list_view);
        View edit = recents.getView().findViewById(R.id.edit_button);
        edit.performClick();
        edit.performClick();

        // Played 0, 1, 2, the list reads 2, 1, 0, so row 1 is track 1 and its front slides left.
        swipeLeft(list, 1);
        assertTrue(row(list, 1).findViewById(R.id.front).getTranslationX() < 0);
        row(list, 1).findViewById(R.id.item_remove_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(tracks.get(2).title, tracks.get(0).title), titles(list));
        assertEquals(2, new TrackDao(app).getRecentlyPlayed().size());

        edit.performClick();
        recents.getView().findViewById(R.id.recents_remove_button).performClick();
        // With no row picked, remove only shows the error toast and both rows stay.
        assertEquals(activity.getString(R.string.error_no_track_selected), ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.front).performClick();
        row(list, 1).findViewById(R.id.front).performClick();
        recents.getView().findViewById(R.id.recents_remove_button).performClick();
        // Both picked rows are gone from the list and from the store, and the bar is hidden
        // afterwards.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new TrackDao(app).getRecentlyPlayed().size());
        assertEquals(View.GONE, recents.getView().findViewById(R.id.recents_tab_bar).getVisibility());
    }

    /** A row's buttons and the edit-mode bar mark favourites and open the add-to-playlist screen. */
    @Test
    public void favouritesAndAddsToPlaylistFromARowAndFromEditMode() throws Exception {
        RecentsFragment recents = playAndOpenRecents(0, 1, 2);
        ListView list = (ListView) recents.getView().findViewById(R.id.recents_list_view);

        // Row 0 is the newest play, track 2.
        row(list, 0).findViewById(R.id.favorite_add_button).performClick();
        assertEquals(tracks.get(2).id, new TrackDao(app).getFavorites(true).get(0).id);
        row(list, 0).findViewById(R.id.playlist_add_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("AddToPlaylistActivity.ADD_TO_PLAYLIST", add.getAction());
        assertEquals(Arrays.asList(tracks.get(2).id), add.getStringArrayListExtra("selectedTrackIdList"));

        View edit = recents.getView().findViewById(R.id.edit_button);
        edit.performClick();
        row(list, 1).findViewById(R.id.front).performClick();
        // Rows 1 and 2 are tracks 1 and 0; with track 2 already a favourite, all three now are.
        row(list, 2).findViewById(R.id.front).performClick();
        recents.getView().findViewById(R.id.recents_favorites_button).performClick();
        assertEquals(3, new TrackDao(app).getFavorites(true).size());

        edit.performClick();
        row(list, 2).findViewById(R.id.front).performClick();
        // Only track 0's id is sent, so the earlier picks of rows 1 and 2 do not carry over to
        // this round of edit mode.
        recents.getView().findViewById(R.id.recents_playlist_button).performClick();
        add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(tracks.get(0).id), add.getStringArrayListExtra("selectedTrackIdList"));
        assertEquals(View.GONE, recents.getView().findViewById(R.id.recents_tab_bar).getVisibility());
    }
}
