package com.prirovik.freemusic.search.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.main.TubeMainFragment;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.quateno.freemusicdownload.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the search tab lists results, clears, shows the empty and error states, plays, likes and offers its menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private final String base = System.getProperty("freemusic.api.base");

    @After
    public void restoreServer() {
        if (base != null) System.setProperty("freemusic.api.base", base);
    }

    @Test
    public void searchListsResultsThatPlayLikeAndOfferTheMenu() {
        MainActivity activity = startSearchTab();
        View page = page(activity);
        final ListView results = (ListView) page.findViewById(R.id.search_list);

        search(page, "Harbour");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return results.getAdapter().getCount() == 2 && results.getVisibility() == View.VISIBLE; }
        });
        assertEquals("Amber Harbour Lights", title(results, 0));
        assertEquals("Harbour Gulls at Dawn", title(results, 1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_view).getVisibility());

        PlayingModel queue = AppRuntime.getInstance().getCache();
        row(results, 1).performClick();
        assertEquals("vStub0007", queue.getCurrentVideo().getId());
        assertEquals(2, queue.getPlaylistSize());
        ShadowLooper.idleMainLooper();
        assertTrue(FloatWindowManager.getInstance().isShowing());

        Video first = (Video) results.getAdapter().getItem(0);
        row(results, 0).findViewById(R.id.like).performClick();
        assertTrue(AppRuntime.getInstance().getStore().containsVideo(first));

        View menu = menu(results, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.popup_like).getVisibility());
        menu.findViewById(R.id.popup_play_next).performClick();
        assertEquals(first, queue.getPlaylist().get(queue.getCurrentIndex() + 1));
        assertEquals(activity.getString(R.string.play_next),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        Playlist roadTrip = new Playlist();
        roadTrip.setId("CUSTOM_NEW_PLAYLIST_ID1");
        roadTrip.setTitle("Road trip");
        AppRuntime.getInstance().getDatabase().addPlaylist(roadTrip);
        menu(results, 0).findViewById(R.id.popup_add_to_playlist).performClick();
        clickText(latestPopup(), "Road trip");
        assertEquals(Arrays.asList(first), AppRuntime.getInstance().getDatabase().getPlaylistVideos(roadTrip));

        // An empty keyword clears the results without asking the server.
        search(page, "");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.prompt_view).getVisibility());
    }

    @Test
    public void noResultShowsTheEmptyStateAndAServerErrorOffersReload() {
        MainActivity activity = startSearchTab();
        final View page = page(activity);
        final ListView results = (ListView) page.findViewById(R.id.search_list);

        search(page, "no such tune");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE; }
        });
        assertEquals(activity.getString(R.string.search_empty_text),
                ((TextView) page.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.INVISIBLE, results.getVisibility());

        System.setProperty("freemusic.api.base", "http://127.0.0.1:1/");
        search(page, "night tram");
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return page.findViewById(R.id.network_error_layout).getVisibility() == View.VISIBLE; }
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.prompt_view).getVisibility());

        System.setProperty("freemusic.api.base", base);
        page.findViewById(R.id.reload_layout).performClick();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1; }
        });
        assertEquals("Night Tram to Oldfield", title(results, 0));
        assertEquals(View.GONE, page.findViewById(R.id.prompt_view).getVisibility());
    }

    private static MainActivity startSearchTab() {
        com.quateno.freemusicdownload.MainActivity launcher =
                Robolectric.buildActivity(com.quateno.freemusicdownload.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        activity.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View page(MainActivity activity) {
        TubeMainFragment main = (TubeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainContent");
        return main.pages.get(1).getView();
    }

    /** Types the keyword and presses the keyboard's search key; the search runs after its one-second wait. */
    private static void search(View page, String keyword) {
        EditText input = (EditText) page.findViewById(R.id.content_view);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's more button; answers the menu it opens. */
    private static View menu(ListView list, int position) {
        row(list, position).findViewById(R.id.more).performClick();
        return latestPopup();
    }

    private static View latestPopup() {
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Taps the clickable view around the text shown under root. */
    private static void clickText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }
}
