/*
 * Robolectric tests for PlayListManageActivity, backed by the app's PlaylistManager store and the
 * VideoLibrary cache. The first test reaches the screen the way a user does: the "My playlists"
 * tab, then the playlist row, which starts PlayDetailsActivity, then its manage button. Each
 * Activity is built from the Intent the previous one started. The second test builds the screen
 * directly from an Intent that carries the playlist. Both tests check the "n selected" label, the
 * rows left after a delete, and what the store and cache hold afterwards.
 */
package com.prirovik.freemusic.playlistmanage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.VideoLibrary;
import com.prirovik.freemusic.playdetails.view.PlayDetailsActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.playlist.PlaylistManager;
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A custom playlist opened from "My playlists" is managed: rows and "select all" check
 * videos, delete removes the checked ones from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListManageActivityTest {

    @Test
    public void selectSomeOrAllVideosAndDeleteThem() {
        // The same store the screens read, so the test can seed it and later check what delete
        // left behind.
        PlaylistManager store = AppRuntime.getInstance().getDatabase();
        // A playlist holding four videos, in the order m1, m2, m3, m4.
        Playlist mix = custom("CUSTOM_NEW_PLAYLIST_ID1", "Road mix", "m1", "m2", "m3", "m4");

        // Launcher → video UI → "My playlists" tab → the playlist → manage.
        Activity main = Ui.startVideoUi();
        // The short idle that follows lets the RecyclerView lay out its rows, so getChildCount
        // finds them.
        main.findViewById(R.id.playlists_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView playlists = (RecyclerView) main.findViewById(R.id.playLists);
        // Every laid-out row whose texts contain "Road mix" is clicked.
        for (int i = 0; i < playlists.getChildCount(); i++) {
            if (Ui.texts(playlists.getChildAt(i)).contains("Road mix")) playlists.getChildAt(i).performClick();
        }
        // Tapping can start more than one activity; intents are taken off the queue until the one
        // for PlayDetailsActivity turns up.
        Intent details = shadowOf(main).getNextStartedActivity();
        while (!PlayDetailsActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(main).getNextStartedActivity();
        }
        Activity detailsActivity = start(details);
        detailsActivity.findViewById(R.id.manage_playlist).performClick();
        // The manage button records an Intent rather than starting the screen, so it is built here
        // from that Intent.
        ActivityController<PlayListManageActivity> controller = Robolectric.buildActivity(
                PlayListManageActivity.class, shadowOf(detailsActivity).getNextStartedActivity()).setup();
        PlayListManageActivity manage = controller.get();
        ListView list = (ListView) manage.findViewById(R.id.listView);
        TextView counts = (TextView) manage.findViewById(R.id.selected_counts);
        // One row for each of the four seeded videos.
        assertEquals(4, list.getAdapter().getCount());
        // "Select videos" is the label when nothing is checked.
        assertEquals("Select videos", counts.getText().toString());

        // Two rows checked, one unchecked again: one selected; delete removes it.
        tapRow(list, 0);
        tapRow(list, 2);
        tapRow(list, 0);
        assertEquals("1 selected", counts.getText().toString());
        manage.findViewById(R.id.delete_select).performClick();
        // The delete reaches both the store and the VideoLibrary cache, and the remaining videos
        // keep their order.
        assertEquals(Arrays.asList("m1", "m2", "m4"), ids(store.getPlaylistVideos(mix)));
        assertEquals(Arrays.asList("m1", "m2", "m4"), ids(VideoLibrary.getPlaylistVideos().get(mix.getId())));
        assertEquals(3, list.getAdapter().getCount());
        // The playlist's stored item count drops along with its videos.
        assertEquals(3, store.findPlaylist(mix.getId()).getItemCount());
        // Once the checked row is gone, the label returns to the no-selection text.
        assertEquals("Select videos", counts.getText().toString());

        // Select all, then delete: the playlist is empty.
        manage.findViewById(R.id.select_all).performClick();
        // Select all checks the three rows that are left.
        assertEquals("3 selected", counts.getText().toString());
        manage.findViewById(R.id.delete_select).performClick();
        assertEquals(0, store.getPlaylistVideos(mix).size());
        // Once the playlist is empty, the cache has no entry at all for its id, rather than an
        // empty list.
        assertEquals(null, VideoLibrary.getPlaylistVideos().get(mix.getId()));
        assertEquals(0, list.getAdapter().getCount());

        manage.findViewById(R.id.back).performClick();
        assertEquals(true, manage.isFinishing());
    }

    /** Select all toggles; leaving the page clears the flags on the videos the store holds. */
    @Test
    public void selectAllTogglesAndLeavingClearsTheChecks() {
        PlaylistManager store = AppRuntime.getInstance().getDatabase();
        Playlist mix = custom("CUSTOM_NEW_PLAYLIST_ID2", "Late mix", "n1", "n2");
        // The "PLAYLIST" extra is all the screen needs; this skips the path through the tabs and
        // the details page.
        ActivityController<PlayListManageActivity> controller = Robolectric.buildActivity(PlayListManageActivity.class,
                new Intent().putExtra("PLAYLIST", mix)).setup();
        PlayListManageActivity manage = controller.get();
        TextView counts = (TextView) manage.findViewById(R.id.selected_counts);

        manage.findViewById(R.id.select_all).performClick();
        assertEquals("2 selected", counts.getText().toString());
        // A second select-all clears every check instead of selecting again.
        manage.findViewById(R.id.select_all).performClick();
        assertEquals("Select videos", counts.getText().toString());
        tapRow((ListView) manage.findViewById(R.id.listView), 1);
        assertEquals("1 selected", counts.getText().toString());
        // The check flag sits on the Video objects the store returns, not on a copy held by the
        // screen.
        assertTrue(store.getPlaylistVideos(mix).get(1).isChecked());
        // Pause, stop and destroy clear the check flags but delete nothing, as the size check
        // below shows.
        controller.pause().stop().destroy();
        for (Video v : store.getPlaylistVideos(mix)) assertFalse(v.isChecked());
        assertEquals(2, store.getPlaylistVideos(mix).size());
    }

    private static Activity start(Intent intent) {
        try {
            // The target class comes from the Intent's component; asSubclass fails at once if that
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test instead of forcing every caller to
            // declare the exception.
            throw new AssertionError(e);
        }
    }

    private static void tapRow(ListView list, int position) {
        Ui.row(list, position).performClick();
    }

    /** A playlist the user made and filled, as "create" and "add to playlist" leave it. */
    private static Playlist custom(String id, String title, String... videoIds) {
        // togglePlaylist is what adds this new playlist to the store; each addVideo then appends
        // one video, in argument order.
        Playlist playlist = Beans.playlist(id, title);
        AppRuntime.getInstance().getDatabase().togglePlaylist(playlist);
        for (String videoId : videoIds) {
            AppRuntime.getInstance().getDatabase().addVideo(playlist, Beans.video(videoId));
        }
        return playlist;
    }

    /**
     * Ids keep the list's order, so the comparisons above check order as well as membership.
     */
    private static List<String> ids(List<Video> videos) {
        List<String> ids = new ArrayList<>();
        for (Video v : videos) ids.add(v.getId());
        return ids;
    }
}
