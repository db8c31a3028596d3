/*
 * Exercises the charts tab of MainActivity. It covers showing the cached chart when the server is
 * unreachable, pull to refresh replacing that cache, paging 12 tracks at a time as the list is
 * dragged to its end, and tapping a row or using its favourite and playlist buttons. start
 * launches the old-install activity and picks the GenresFragment as the first tab of the
 * MainFragment, and loadCharts then waits for the adapter to get tracks. Updates land on the main
 * looper, so layout idles it for half a second after each action. restoreServer puts the tracks
 * base URL back after a test changes it.
 */
package com.quateno.freemusicdownload.main.genres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilano.common.support.AppSettings;
import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.AddToPlaylistActivity;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The track UI's charts ("genres") tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class GenresFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = System.getProperty("freemusic.tracks.base");
    private MainActivity activity;
    private GenresFragment genres;

    @After
    public void restoreServer() {
        System.setProperty("freemusic.tracks.base", base);
    }

    @Test
    public void showsTheCacheFirstToastsAServerErrorAndPullLoadsTheCharts() throws Exception {
        // Seeds the cache with one track the server never returns: its presence proves the cached
        // copy was shown, and its absence after the pull proves the copy was replaced.
        AppSettings.getInstance(app).setCachedData("{\"collection\":[{\"track\":{\"id\":\"9\",\"title\":\"Cached Tune\","
                + "\"user\":{\"username\":\"Old Band\"},\"uri\":\"http://127.0.0.1:1/tracks/9\",\"streamable\":true}}]}");
        // Binding to port 0 takes a free port, and closing the socket before the load leaves
        // nothing listening there, so the chart request fails.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("freemusic.tracks.base", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        // The cache is written before start so the fragment finds it on its first load.
        start();

        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return ShadowToast.showedToast(app.getString(R.string.error_pull));
            }
        });
        layout();
        assertTrue(Ui.texts(genres.listView).contains("Cached Tune"));

        // Pointing the property back at the working base before the pull lets the refresh succeed.
        System.setProperty("freemusic.tracks.base", base);
        pullDown(genres.pullToRefreshList);
        // The wait is for more than one track because the cache already supplied one.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return genres.adapter.getTracks().size() > 1;
            }
        });
        layout();
        assertEquals(30, genres.adapter.getTracks().size());
        assertTrue(Ui.texts(genres.listView).contains("Lanterns on the River"));
        assertTrue(!Ui.texts(genres.listView).contains("Cached Tune"));
    }

    @Test
    public void pagesOnScrollToTheEnd() {
        loadCharts();
        assertEquals(12, genres.adapter.getCount());
        // Each drag to the end loads one more page of 12, going from 12 to 24 tracks.
        Ui.dragToEnd(genres.listView);
        assertEquals(24, genres.adapter.getCount());
        // 30 chart tracks: the third, partial page holds the last 6.
        Ui.dragToEnd(genres.listView);
        assertEquals(30, genres.adapter.getCount());
        // Once all 30 tracks are loaded the footer hides, and a further drag only scrolls until
        // track index 29 is on screen.
        assertEquals(View.GONE, genres.footerView.getVisibility());
        Ui.dragToEnd(genres.listView);
        assertTrue(Ui.texts(genres.listView).contains(genres.adapter.getTracks().get(29).title));
    }

    @Test
    public void tapPlaysFromThatTrackAndRowButtonsFavouriteAndAddToPlaylist() {
        loadCharts();
        List<Track> tracks = genres.adapter.getTracks();
        // Each stream URL gets media info with the track's duration so the shadow media player can
        // prepare and play it.
        for (Track track : tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl), new ShadowMediaPlayer.MediaInfo((int) track.duration, 0));
        }
        ListView list = genres.listView;
        // Row 3 of the list is the third track: the pull header is row 0.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return PlaybackService.instance.isPlaying();
            }
        });
        assertEquals(tracks.get(2).id, PlaybackService.instance.getCurrentTrack().id);
        // The queue holds the whole loaded list, with the tapped track as the current one.
        assertEquals(tracks.size(), PlaybackService.instance.trackList.size());

        // Position 1 of the adapter itself, which has no pull header, is the second chart track.
        View row = genres.adapter.getView(1, null, list);
        // The second chart track, "Rain on Tin Roofs": 1,200 likes, 99,000 plays.
        assertEquals(tracks.get(1).title, ((TextView) row.findViewById(R.id.track_title)).getText().toString());
        assertEquals("1,200", ((TextView) row.findViewById(R.id.track_likes_count)).getText().toString());
        assertEquals("99,000", ((TextView) row.findViewById(R.id.track_playback_count)).getText().toString());
        // The favourite button stores the track at once, so reading favourites back finds just
        // that one.
        row.findViewById(R.id.favorite_add_button).performClick();
        List<Track> favorites = new TrackDao(app).getFavorites(true);
        assertEquals(1, favorites.size());
        assertEquals(tracks.get(1).id, favorites.get(0).id);

        row.findViewById(R.id.playlist_add_button).performClick();
        // The playlist button starts an intent that addToNewPlaylist follows through to the stored
        // playlist.
        assertEquals(Collections.singletonList(tracks.get(1).title), addToNewPlaylist(shadowOf(activity).getNextStartedActivity()));
    }

    private void start() {
        AppSettings.getInstance(app).setLockScreenTip(true);
        activity = Ui.startOldInstall();
        // The activity's first fragment is the MainFragment holding the tabs, and the charts
        // fragment is the first of those tabs.
        MainFragment tabs = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        genres = (GenresFragment) tabs.fragments.get(0);
    }

    private void loadCharts() {
        start();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                // getTracks stays null until a load, from cache or from the network, has delivered
                // its tracks.
                return genres.adapter.getTracks() != null;
            }
        });
        layout();
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullDown(View view) {
        // All events share the down time t and each move's time steps with its y, so the move to y
        // 60 is stamped t+60.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        // Moves go from y 60 to 640 in steps of 20, dragging 600 px below the touch at y 40, then
        // release at t+700.
        for (int y = 60; y <= 640; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        layout();
    }

    private static void layout() {
        // Runs the main-looper tasks due within the next 500 ms, so posted updates and short
        // delays finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** On the screen the intent opens, picks a new playlist; the titles it then holds. */
    private List<String> addToNewPlaylist(Intent intent) {
        // Resolving the intent confirms it targets AddToPlaylistActivity before the screen is
        // built from it.
        assertEquals(AddToPlaylistActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PlaylistDao playlists = new PlaylistDao(app);
        // Created before the screen starts so its list holds exactly one playlist to pick.
        playlists.insertPlaylists(Collections.singletonList(new Playlist(null, "Road Trip", "0", null)));
        final AddToPlaylistActivity screen = Robolectric.buildActivity(AddToPlaylistActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.playlist_list_view);
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                // The playlist list fills after setup, so the click waits for its single row.
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.done_button).performClick();
        // Done must finish the screen; the titles are then read from the playlist's stored tracks.
        assertTrue(screen.isFinishing());
        List<String> titles = new ArrayList<String>();
        for (Track track : new TrackDao(app).getPlaylistTracks(playlists.getPlaylists().get(0).id)) {
            titles.add(track.title);
        }
        return titles;
    }
}
