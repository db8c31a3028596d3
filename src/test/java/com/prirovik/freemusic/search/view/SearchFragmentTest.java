/*
 * Robolectric tests for the search tab (page 1 of the video UI) against the server named by
 * "freemusic.api.base". The search helper types a keyword one key at a time with short idles, then
 * waits past the one-second delay after the last key so that the search runs. The first test
 * follows a result through play, the play listener, history, like, the more menu and the clear
 * button. The second test covers an empty result, a failed request and a reload. The address is
 * captured at construction and written back after each test when it was set.
 */
package com.prirovik.freemusic.search.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.prirovik.freemusic.runtime.core.VideoPlayNotifier;
import com.quateno.freemusicdownload.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search tab lists results, clears, shows the empty and error states, plays, likes and offers its menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private final String base = System.getProperty("freemusic.api.base");

    @After
    public void restoreServer() {
        // The null check matters because System.setProperty does not accept a null value.
        if (base != null) System.setProperty("freemusic.api.base", base);
    }

    @Test
    public void searchListsResultsThatPlayLikeAndOfferTheMenu() {
        MainActivity activity = Ui.startVideoUi();
        // The history page, empty while nothing has played, stays alive beside the search page.
        activity.findViewById(R.id.recents_button).performClick();
        View history = Ui.page(activity, 2);
        String empty = activity.getString(R.string.play_details_empty_text);
        assertTrue(Ui.texts(history).contains(empty));
        activity.findViewById(R.id.search_button).performClick();
        View page = Ui.page(activity, 1);
        final ListView results = (ListView) page.findViewById(R.id.search_list);

        // Results load asynchronously; the wait needs both the two rows and a visible list.
        search(page, "Harbour");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return results.getAdapter().getCount() == 2 && results.getVisibility() == View.VISIBLE; }
        });
        assertEquals("Amber Harbour Lights", title(results, 0));
        assertEquals("Harbour Gulls at Dawn", title(results, 1));
        // The clear button shows as soon as the box holds text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_view).getVisibility());

        PlayingModel queue = AppRuntime.getInstance().getCache();
        final List<Video> played = new ArrayList<>();
        // Records every onPlay, so the test can check that one tap gives exactly one play.
        queue.addListener(new VideoPlayNotifier.VideoPlayListener() {
            public void onPlay(Video video, int position) { played.add(video); }
            public void onResumed(Video video, int position) { }
            public void onListChanged() { }
            public void onPaused() { }
        });
        // Tapping a result makes it current and replaces the queue with the two results.
        Ui.row(results, 1).performClick();
        assertEquals("vStub0007", queue.getCurrentVideo().getId());
        assertEquals(2, queue.getPlaylistSize());
        // Running the queued work lets the float window appear.
        ShadowLooper.idleMainLooper();
        assertTrue(FloatWindowManager.getInstance().isShowing());
        // One tap, one play and one history entry.
        assertEquals(Arrays.asList(queue.getCurrentVideo()), played);
        // The history holds that single video, so the tap added exactly one entry.
        assertEquals(Arrays.asList(queue.getCurrentVideo()), AppRuntime.getInstance().getDatabase().getHistory());
        activity.findViewById(R.id.recents_button).performClick();
        // The history page, kept alive beside the search page, now lists the played title in place
        // of the empty text.
        assertTrue(Ui.texts(history).contains(queue.getCurrentVideo().getTitle()));
        assertFalse(Ui.texts(history).contains(empty));
        activity.findViewById(R.id.search_button).performClick();

        Video first = (Video) results.getAdapter().getItem(0);
        // The row's like button adds the video to the liked store.
        Ui.row(results, 0).findViewById(R.id.like).performClick();
        assertTrue(AppRuntime.getInstance().getStore().containsVideo(first));

        View menu = menu(results, 0);
        // This is checked after the like above: the menu's like entry is GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.popup_like).getVisibility());
        menu.findViewById(R.id.popup_play_next).performClick();
        // "Play next" puts the video right after the current index and shows a toast.
        assertEquals(first, queue.getPlaylist().get(queue.getCurrentIndex() + 1));
        assertEquals(activity.getString(R.string.play_next), Ui.toast());

        Playlist roadTrip = Beans.playlist("CUSTOM_NEW_PLAYLIST_ID1", "Road trip");
        // Added to the database first, so the add-to-playlist popup can list it.
        AppRuntime.getInstance().getDatabase().addPlaylist(roadTrip);
        menu(results, 0).findViewById(R.id.popup_add_to_playlist).performClick();
        Ui.clickText(Ui.latestPopup(), "Road trip");
        assertEquals(Arrays.asList(first), AppRuntime.getInstance().getDatabase().getPlaylistVideos(roadTrip));

        // The clear button empties the keyword and the results without asking the server.
        page.findViewById(R.id.delete_view).performClick();
        // One second is long enough that any delayed search would have run, which the empty
        // results then confirm.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", ((EditText) page.findViewById(R.id.content_view)).getText().toString());
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.prompt_view).getVisibility());
    }

    @Test
    public void noResultShowsTheEmptyStateAndAServerErrorOffersReload() {
        MainActivity activity = startSearchTab();
        final View page = Ui.page(activity, 1);
        final ListView results = (ListView) page.findViewById(R.id.search_list);

        // A keyword the server matches nothing for brings up the empty layout.
        search(page, "no such tune");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE; }
        });
        assertEquals(activity.getString(R.string.search_empty_text),
                ((TextView) page.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.INVISIBLE, results.getVisibility());

        // Port 1 on the loopback address; the wait that follows needs this request to fail.
        System.setProperty("freemusic.api.base", "http://127.0.0.1:1/");
        search(page, "night tram");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return page.findViewById(R.id.network_error_layout).getVisibility() == View.VISIBLE; }
        });
        // The prompt area is visible along with the error layout.
        assertEquals(View.VISIBLE, page.findViewById(R.id.prompt_view).getVisibility());

        System.setProperty("freemusic.api.base", base);
        // Reload repeats the last keyword, "night tram", against the restored server, which
        // returns one result.
        page.findViewById(R.id.reload_layout).performClick();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1; }
        });
        assertEquals("Night Tram to Oldfield", title(results, 0));
        assertEquals(View.GONE, page.findViewById(R.id.prompt_view).getVisibility());
    }

    private static MainActivity startSearchTab() {
        MainActivity activity = Ui.startVideoUi();
        activity.findViewById(R.id.search_button).performClick();
        // The idle lets the tab switch settle before the page is looked up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types the keyword a key at a time, without the search key; the search runs one second after the last key. */
    private static void search(View page, String keyword) {
        EditText input = (EditText) page.findViewById(R.id.content_view);
        // Clearing first drops any earlier keyword, so the search uses this one alone.
        input.setText("");
        for (char key : keyword.toCharArray()) {
            input.append(String.valueOf(key));
            // 200 ms between keys stays under the one-second delay, so no search fires partway
            // through typing.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The final second passes the delay, and the search for the full keyword runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the row's more button; answers the menu it opens. */
    private static View menu(ListView list, int position) {
        Ui.row(list, position).findViewById(R.id.more).performClick();
        // The popup is taken as the most recent one, so it must be read right after the tap.
        return Ui.latestPopup();
    }

    private static String title(ListView list, int position) {
        return ((TextView) Ui.row(list, position).findViewById(R.id.title)).getText().toString();
    }
}
