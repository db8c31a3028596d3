/*
 * Robolectric tests of the playlist pages in the video UI: liking videos and unliking them from
 * the favourites page, play history, each action in a row's more menu, and play all, save and
 * share on the remote trending playlist. The tests tap views and then read state back through
 * AppRuntime: the store holds liked videos, the database holds playlists and history, and the
 * cache is the PlayingModel play queue. Pages are reached with Ui.page(activity, index), where
 * index 0 is trending, 2 is recents and 3 is favourites. trending() waits for the first server
 * page, and the other helpers read rows and open a row's more menu.
 */
package com.prirovik.freemusic.playdetails.view;

import android.app.Dialog;
import android.content.Intent;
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
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video UI's playlist pages: like and favourites, play history, the row's more
 * menu, play all, save and share a remote playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailsFragmentTest {

    @Test
    public void likedVideosShowInFavouritesAndPlayedOnesInHistory() {
        MainActivity activity = Ui.startVideoUi();
        ListView trending = trending(activity);
        Video first = video(trending, 0);
        Video second = video(trending, 1);

        // The like button in a trending row adds that video to the store, and the favourites page
        // then lists it alone.
        Ui.row(trending, 0).findViewById(R.id.like).performClick();
        assertTrue(AppRuntime.getInstance().getStore().containsVideo(first));
        activity.findViewById(R.id.favorites_button).performClick();
        View favourites = Ui.page(activity, 3);
        assertEquals(Arrays.asList(first.getTitle()), titles(favourites));
        // Unliking from the favourites page removes the video from the store and its row from the
        // page, so only the footer remains and the empty text is shown.
        Ui.row(list(favourites), 0).findViewById(R.id.like).performClick();
        assertFalse(AppRuntime.getInstance().getStore().containsVideo(first));
        assertTrue(titles(favourites).isEmpty());
        assertTrue(Ui.texts(favourites).contains(activity.getString(R.string.play_details_empty_text)));

        activity.findViewById(R.id.genres_button).performClick();
        // The trending page is looked up again after switching tabs, and not reused from before.
        trending = list(Ui.page(activity, 0));
        // Plays the second, the first and the second video again, so the history must hold two
        // entries and not three.
        Ui.row(trending, 1).performClick();
        Ui.row(trending, 0).performClick();
        Ui.row(trending, 1).performClick();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return AppRuntime.getInstance().getDatabase().getHistory().size() == 2; }
        });
        activity.findViewById(R.id.recents_button).performClick();
        // A replayed video keeps its place: the history lists each video once, in first-play order.
        assertEquals(Arrays.asList(second.getTitle(), first.getTitle()), titles(Ui.page(activity, 2)));
    }

    @Test
    public void moreMenuPlaysQueuesAddsSharesAndRemoves() {
        MainActivity activity = Ui.startVideoUi();
        ListView trending = trending(activity);
        PlayingModel queue = AppRuntime.getInstance().getCache();
        Playlist roadTrip = Beans.playlist("CUSTOM_NEW_PLAYLIST_ID1", "Road trip");
        AppRuntime.getInstance().getDatabase().addPlaylist(roadTrip);

        // Play from the second row makes that video the current one in a queue of three items, and
        // after the looper runs the float window is showing.
        menu(trending, 1).findViewById(R.id.popup_play).performClick();
        assertEquals(video(trending, 1), queue.getCurrentVideo());
        assertEquals(3, queue.getPlaylistSize());
        ShadowLooper.idleMainLooper();
        assertTrue(FloatWindowManager.getInstance().isShowing());

        menu(trending, 0).findViewById(R.id.popup_play_next).performClick();
        // Play next places the chosen video right after the current index in the queue.
        assertEquals(video(trending, 0), queue.getPlaylist().get(queue.getCurrentIndex() + 1));
        assertEquals(activity.getString(R.string.play_next), Ui.toast());

        // Add to playlist: pick an own playlist, or create one in the picker and pick it.
        menu(trending, 2).findViewById(R.id.popup_add_to_playlist).performClick();
        // Ui.latestPopup is the playlist picker, and tapping an own playlist adds the row's video
        // to it.
        Ui.clickText(Ui.latestPopup(), "Road trip");
        assertEquals(Arrays.asList(video(trending, 2)), AppRuntime.getInstance().getDatabase().getPlaylistVideos(roadTrip));
        menu(trending, 0).findViewById(R.id.popup_add_to_playlist).performClick();
        View picker = Ui.latestPopup();
        Ui.clickText(picker, "Create new playlist");
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.content)).setText("Fresh");
        create.findViewById(R.id.create).performClick();
        // The playlist created from the picker shows up in the same picker, and tapping it adds
        // the video to the new playlist.
        Ui.clickText(picker, "Fresh");
        assertEquals(Arrays.asList(video(trending, 0)),
                AppRuntime.getInstance().getDatabase().getPlaylistVideos(find("Fresh")));

        View shareMenu = menu(trending, 0);
        // Delete is hidden in the menu for the trending playlist, which is not one of the user's
        // own.
        assertEquals(View.GONE, shareMenu.findViewById(R.id.popup_delete).getVisibility());
        shareMenu.findViewById(R.id.popup_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Share goes through a chooser, and the wrapped intent's text holds the video title and
        // ends with its URL.
        assertTrue(text, text.contains(video(trending, 0).getTitle()) && text.endsWith(video(trending, 0).getUrl()));

        // Remove from this playlist, in the user's own playlist opened from the main screen.
        activity.openPlaylistDetails(roadTrip);
        // openPlaylistDetails only records an intent, so the test builds and sets up
        // PlayDetailsActivity from it and then idles to let the page fill.
        PlayDetailsActivity details = Robolectric.buildActivity(PlayDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        View page = details.getSupportFragmentManager().findFragmentByTag("PlayDetails").getView();
        assertEquals(Arrays.asList(video(trending, 2).getTitle()), titles(page));
        // In an own playlist the menu's delete removes the video from the database, and the page
        // then shows the empty text.
        menu(list(page), 0).findViewById(R.id.popup_delete).performClick();
        assertTrue(AppRuntime.getInstance().getDatabase().getPlaylistVideos(roadTrip).isEmpty());
        assertTrue(Ui.texts(page).contains(details.getString(R.string.play_details_empty_text)));
    }

    @Test
    public void playAllSaveAndShareARemotePlaylist() {
        MainActivity activity = Ui.startVideoUi();
        ListView trending = trending(activity);
        View page = Ui.page(activity, 0);
        PlayingModel queue = AppRuntime.getInstance().getCache();

        // Play all queues the three trending videos from the first one and shows the float window.
        page.findViewById(R.id.play_all).performClick();
        assertEquals(3, queue.getPlaylistSize());
        assertEquals(video(trending, 0), queue.getCurrentVideo());
        ShadowLooper.idleMainLooper();
        assertTrue(FloatWindowManager.getInstance().isShowing());

        assertEquals(View.GONE, page.findViewById(R.id.manage_playlist).getVisibility());
        String title = activity.getString(R.string.trending_playlist_title);
        // Saving twice makes two custom copies; titles must be unique, so the second copy gets the
        // suffix 1, and both copies hold all three videos.
        page.findViewById(R.id.save_playlist).performClick();
        page.findViewById(R.id.save_playlist).performClick();
        assertEquals(activity.getString(R.string.collection_success), Ui.toast());
        for (String saved : new String[]{title, title + "1"}) {
            Playlist mine = find(saved);
            assertTrue(saved, mine != null && mine.isCustomPlayList());
            assertEquals(3, mine.getItemCount());
            assertEquals(3, AppRuntime.getInstance().getDatabase().getPlaylistVideos(mine).size());
        }

        page.findViewById(R.id.share_playlist).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Sharing the remote playlist gives text that ends with its list id as a list= parameter.
        assertTrue(text, text.endsWith("list=PLstubTrending01"));
    }

    /** The trending tab's list, once its first page has come from the server. */
    private static ListView trending(MainActivity activity) {
        final ListView list = list(Ui.page(activity, 0));
        Ui.waitUntil(new Ui.Condition() {
            // The adapter count includes a footer row (see titles), so more than three items means
            // at least three videos have loaded.
            public boolean holds() { return list.getAdapter().getCount() > 3; }
        });
        return list;
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.video_list);
    }

    private static Video video(ListView list, int position) {
        return (Video) list.getAdapter().getItem(position);
    }

    /** The video titles shown in a playlist page's list (the footer row not counted). */
    private static List<String> titles(View page) {
        ListView list = list(page);
        // The last adapter item is the footer, so a page with only the footer gives an empty list.
        String[] titles = new String[list.getAdapter().getCount() - 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) Ui.row(list, i).findViewById(R.id.title)).getText().toString();
        }
        return Arrays.asList(titles);
    }

    /** Taps the row's more button; answers the menu it opens. */
    private static View menu(ListView list, int position) {
        // The more button opens a popup, and the popup returned is the latest one, which is the
        // menu for this row.
        Ui.row(list, position).findViewById(R.id.more_detail).performClick();
        return Ui.latestPopup();
    }

    private static Playlist find(String title) {
        for (Playlist p : AppRuntime.getInstance().getDatabase().getPlaylists()) {
            if (title.equals(p.getTitle())) return p;
        }
        return null;
    }
}
