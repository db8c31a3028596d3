/*
 * Robolectric tests of the search tab. start stores the lock-screen tip setting and starts an old
 * install, then clicks the search button, checks that the pager moved to page 1 and takes that
 * page's fragment. searchFor types a keyword, fires the keyboard's search action and waits until
 * the refresh indicator stops, so results are in before any assert. Between steps the main
 * looper's clock is run 500 ms ahead so that posted work and toasts happen.
 */
package com.quateno.freemusicdownload.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.brilano.common.support.AppSettings;
import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.AddToPlaylistActivity;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The track UI's search tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class SearchFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private SearchFragment search;

    @Test
    public void keywordListsTheMatchesAndPagesOnScroll() {
        start();
        searchFor("QUARRY");
        // The upper-case keyword finds 13 matches, yet the adapter shows 12 rows until the list is
        // dragged to its end.
        assertEquals(13, search.adapter.getTracks().size());
        assertEquals(12, search.adapter.getCount());
        assertTrue(Ui.texts(search.listView).contains("Quarry Study No. 1"));

        Ui.dragToEnd(search.listView);
        assertEquals(13, search.adapter.getCount());
        // With all 13 rows shown, the footer is hidden.
        assertEquals(View.GONE, search.footerView.getVisibility());

        // A keyword nothing matches empties the list and says so.
        searchFor("no such song");
        assertNull(search.adapter.getTracks());
        assertTrue(ShadowToast.showedToast("Ops, no results found. Please try another keyword!"));
    }

    @Test
    public void emptyKeywordAndNoNetworkAreToldAndSearchNothing() {
        start();
        // The field is still empty, so the search action only shows a toast.
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowToast.showedToast("Please enter a keyword first(e.g., singer, song, album)."));


        // A null active network makes the connectivity service report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.searchEditText.setText("quarry");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layout();
        assertTrue(ShadowToast.showedToast("Network error! Please check your network."));
        // The adapter never got a result list, so no search ran.
        assertNull(search.adapter.getTracks());
    }

    @Test
    public void tapPlaysFromThatResultAndRowButtonsFavouriteAndAddToPlaylist() {
        start();
        searchFor("ada finch");
        List<Track> tracks = search.adapter.getTracks();
        for (Track track : tracks) {
            // Each result's stream gets media info with the track's own duration, so the shadow
            // player can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl), new ShadowMediaPlayer.MediaInfo((int) track.duration, 0));
        }
        ListView list = search.listView;
        // Clicking list position 2 plays the second result, tracks.get(1), so list positions run
        // one ahead of the results. adapter.getView(2) below is the third result, tracks.get(2).
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // isPlaying turns true only after the click's work has run, so the test waits for it
        // before checking the current track.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return PlaybackService.instance.isPlaying();
            }
        });
        assertEquals(tracks.get(1).id, PlaybackService.instance.getCurrentTrack().id);

        View row = search.adapter.getView(2, null, list);
        row.findViewById(R.id.favorite_add_button).performClick();
        assertEquals(tracks.get(2).id, new TrackDao(app).getFavorites(true).get(0).id);

        row.findViewById(R.id.playlist_add_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The package manager resolves the started intent to AddToPlaylistActivity.
        assertEquals(AddToPlaylistActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals(Collections.singletonList(tracks.get(2).id), intent.getStringArrayListExtra("selectedTrackIdList"));
    }

    private void start() {
        AppSettings.getInstance(app).setLockScreenTip(true);
        activity = Ui.startOldInstall();
        // The first fragment of the support fragment manager is the main fragment that holds the
        // tabs.
        MainFragment tabs = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        search = (SearchFragment) tabs.fragments.get(1);
        layout();
    }

    /** Types the keyword and presses the keyboard's search key; waits for the answer. */
    private void searchFor(String keyword) {
        search.searchEditText.setText(keyword);
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Refreshing right after the action shows the search is still in progress; the wait below
        // ends once it stops.
        assertTrue(search.refreshList.isRefreshing());
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return !search.refreshList.isRefreshing();
            }
        });
        layout();
    }

    private static void layout() {
        // Runs the main-looper tasks that fall due within the next 500 ms of the paused clock,
        // such as delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
