/*
 * Checks the float window's player from the app side. A recording WebView shadow keeps every URL
 * loaded, so the javascript: commands sent to the page can be read back in order through last and
 * lastLoad. Each test plays the page's part by calling the PlayerJsInterface methods registered on
 * the WebView as javascriptInterface, then idles the main looper so posted work updates the window
 * and the shared PlayingModel. Most tests start from openWindow, which queues a, b and c with b
 * current and shows the window; the first test starts from a tap in the trending tab instead.
 */
package com.prirovik.freemusic.floatwindow.view;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.playdetails.view.TrendingTabTest;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.quateno.freemusicdownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped video plays in the float window's player page, whose callbacks (made here
 * through the javascriptInterface object FloatView registers) become window and model state and
 * the javascript: calls FloatPlayerController loads; the window's controls and its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatWindowManagerTest.RecordingWebView.class)
public class FloatWindowManagerTest {

    /** Keeps every URL the app loads into a WebView, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it collects loads from every WebView; setUp clears it so each test sees only
         * its own commands.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so the normal shadow's own loadUrl handling still runs.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Distinct ids, so equality checks and the loadVideo commands ("vA", "vB", "vC") can tell the
     * three videos apart.
     */
    private Video a = Beans.video("vA");
    private Video b = Beans.video("vB");
    private Video c = Beans.video("vC");
    private PlayingModel cache;

    @Before
    public void setUp() {
        RecordingWebView.loaded.clear();
        cache = AppRuntime.getInstance().getCache();
    }

    @Test
    public void aTappedTrendingVideoPlaysInTheWindowAndTheNextFollowsWhenItEnds() {
        final ListView list = TrendingTabTest.trendingList(Ui.startVideoUi());
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                // Waits until three rows are laid out and there are three titles, so the queue
                // comparison below compares complete lists.
                return list.getChildCount() >= 3 && TrendingTabTest.titles(list).size() == 3;
            }
        });
        // getChildAt indexes visible children only, so subtracting the first visible position taps
        // adapter position 1.
        list.getChildAt(1 - list.getFirstVisiblePosition()).performClick();
        ShadowLooper.idleMainLooper();

        // The tap copies the whole trending list into the model's queue, in the same order.
        assertEquals(TrendingTabTest.titles(list), titles(cache.getPlaylist()));
        assertEquals("vStub0001", cache.getCurrentVideo().getId());
        assertTrue(FloatWindowManager.getInstance().isShowing());
        // The window loads the player page first; the video itself is sent only after the page
        // reports onPlayerReady.
        assertTrue(RecordingWebView.loaded.contains("https://videoplayer.example/videoplayer.html?v=2"));

        FloatView.PlayerJsInterface page = page();
        FloatView view = FloatWindowManager.getInstance().getFloatView();
        page.onPlayerReady();
        ShadowLooper.idleMainLooper();
        // On ready, the current video's id is loaded and then playVideo is sent as the newest
        // command.
        assertEquals("javascript:loadVideo(\"vStub0001\");", lastLoad());
        assertEquals("javascript:playVideo();", last());
        assertEquals(1, cache.getPlayState());

        page.onPlayerStateChanged(1);
        page.onCurrentTimeChanged(125, 221);
        ShadowLooper.idleMainLooper();
        // State 1 from the page hides the error view and shows the WebView; 125 s and 221 s appear
        // as 2:05 and 3:41, minutes and two-digit seconds.
        assertEquals(View.GONE, view.findViewById(R.id.play_error).getVisibility());
        assertEquals(View.VISIBLE, view.getWebView().getVisibility());
        assertEquals("2:05", ((TextView) view.findViewById(R.id.playing_duration)).getText().toString());
        assertEquals("3:41", ((TextView) view.findViewById(R.id.music_duration)).getText().toString());

        // State 0 from the page advances the queue with no tap: the next video becomes current and
        // is loaded.
        page.onPlayerStateChanged(0);
        ShadowLooper.idleMainLooper();
        assertEquals("vStub0008", cache.getCurrentVideo().getId());
        assertEquals("javascript:loadVideo(\"vStub0008\");", lastLoad());

        page.onPlayerStateChanged(2);
        ShadowLooper.idleMainLooper();
        // A state the page reports is copied into the model.
        assertEquals(2, cache.getPlayState());
    }

    @Test
    public void playPauseButtonAndSeekBarDriveThePage() {
        FloatView.PlayerJsInterface page = openWindow();
        page.onPlayerReady();
        ShadowLooper.idleMainLooper();
        FloatView view = FloatWindowManager.getInstance().getFloatView();
        view.showBigWindow();

        // Playing: the button pauses.
        view.findViewById(R.id.play_or_pause).performClick();
        ShadowLooper.idleMainLooper();
        // While playing, the button pauses: state 2 and a pauseVideo command; the next tap returns
        // to state 1 with playVideo.
        assertEquals(2, cache.getPlayState());
        assertEquals("javascript:pauseVideo();", last());
        view.findViewById(R.id.play_or_pause).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cache.getPlayState());
        assertEquals("javascript:playVideo();", last());

        // Half way along a 200 s video is second 100.
        page.onCurrentTimeChanged(30, 200);
        ShadowLooper.idleMainLooper();
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Sent with fromUser true, as a drag would be; the progress is given as getMax() / 2, so
        // the check holds whatever maximum the layout sets, and the 30 s position plays no part in
        // the target.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() / 2, true);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:seekTo(100);", last());

        // Closing takes the player page down with the window.
        WebView web = view.getWebView();
        view.findViewById(R.id.close_big).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.getInstance().isShowing());
        assertEquals(3, cache.getPlayState());
        // The WebView was taken before the close, so it can still be checked after the window lets
        // go of it: destroyed and detached from any parent.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
    }

    @Test
    public void nextPreviousModeAndTheWindowSizesLockAndUnlock() {
        openWindow().onPlayerReady();
        ShadowLooper.idleMainLooper();
        FloatView view = FloatWindowManager.getInstance().getFloatView();
        // openWindow leaves the window small.
        assertTrue(view.isSmallWindow());

        // A tap on the small window makes it big.
        tap(view);
        // A tap makes the window big, which shows the video list.
        assertEquals(View.VISIBLE, view.getVideoList().getVisibility());
        assertFalse(view.isSmallWindow());

        // From b, next gives c; the two previous taps below give a, one step each.
        view.findViewById(R.id.play_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(c, cache.getCurrentVideo());
        assertEquals("javascript:loadVideo(\"vC\");", lastLoad());
        view.findViewById(R.id.play_previous).performClick();
        view.findViewById(R.id.play_previous).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a, cache.getCurrentVideo());

        // Successive taps cycle the mode through 1, 2 and 0, so three taps bring it back to 0.
        for (int mode : new int[]{1, 2, 0}) {
            view.findViewById(R.id.play_mode).performClick();
            assertEquals(mode, cache.getPlayMode());
        }

        // Full screen and back, by its button and by the BACK key.
        view.findViewById(R.id.full_screen_btn).performClick();
        assertEquals(View.GONE, view.getVideoList().getVisibility());
        view.findViewById(R.id.full_screen_btn).performClick();
        assertEquals(View.VISIBLE, view.getVideoList().getVisibility());
        // Full screen again, this time left with the BACK key.
        view.findViewById(R.id.full_screen_btn).performClick();
        back(view);
        assertEquals(View.VISIBLE, view.getVideoList().getVisibility());

        // Locked: the mask and slider, the tip only the first time; let go half way it stays
        // locked, a full slide unlocks to big.
        view.findViewById(R.id.lock_big).performClick();
        // The first lock shows the tip; the second lock below shows none.
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock_mask).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock_tip).getVisibility());
        assertEquals(View.GONE, view.getVideoList().getVisibility());
        View slider = view.findViewById(R.id.btn_unlock);
        // Half the width is not far enough, so the mask stays; a full slide removes it and brings
        // the list back.
        slide(slider, 0.5f);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock_mask).getVisibility());
        slide(slider, 1f);
        assertEquals(View.GONE, view.findViewById(R.id.lock_mask).getVisibility());
        assertEquals(View.VISIBLE, view.getVideoList().getVisibility());
        view.findViewById(R.id.lock_big).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.lock_tip).getVisibility());
        slide(slider, 1f);

        // BACK from the big window returns to the small one.
        back(view);
        assertTrue(view.isSmallWindow());
        // Tapping makes the window big again; back_big makes it small, and close_small then hides
        // it.
        tap(view);
        view.findViewById(R.id.back_big).performClick();
        assertTrue(view.isSmallWindow());
        view.findViewById(R.id.close_small).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.getInstance().isShowing());
    }

    @Test
    public void theWindowsListPlaysLikesAddsToAPlaylistSharesAndDeletes() {
        openWindow().onPlayerReady();
        ShadowLooper.idleMainLooper();
        FloatView view = FloatWindowManager.getInstance().getFloatView();
        view.showBigWindow();
        ShadowLooper.idleMainLooper();
        ListView list = view.getVideoList();
        // The window's list shows the three queued videos.
        assertEquals(3, list.getAdapter().getCount());

        Ui.row(list, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(c, cache.getCurrentVideo());
        assertEquals("javascript:loadVideo(\"vC\");", lastLoad());

        // Like toggles: the first tap stores a, the second removes it.
        Ui.row(list, 0).findViewById(R.id.like).performClick();
        assertTrue(AppRuntime.getInstance().getStore().containsVideo(a));
        Ui.row(list, 0).findViewById(R.id.like).performClick();
        assertFalse(AppRuntime.getInstance().getStore().containsVideo(a));

        // More → add to playlist → pick one of my playlists.
        Playlist mine = Beans.playlist("CUSTOM_NEW_PLAYLIST_ID1", "Road Trip");
        // Stored first, so the playlist picker lists it under its title.
        AppRuntime.getInstance().getDatabase().addPlaylist(mine);
        Ui.row(list, 0).findViewById(R.id.more).performClick();
        Ui.latestPopup().findViewById(R.id.popup_add_to_playlist).performClick();
        ShadowLooper.idleMainLooper();
        Ui.clickText(Ui.latestPopup(), "Road Trip");
        assertEquals(Arrays.asList(a), AppRuntime.getInstance().getDatabase().getPlaylistVideos(mine));

        // More → share: the window goes small and a chooser offers the video's link.
        Ui.row(list, 1).findViewById(R.id.more).performClick();
        // Sharing makes the window small and starts a chooser whose wrapped send intent carries
        // b's watch link in its text.
        Ui.latestPopup().findViewById(R.id.popup_share).performClick();
        // idleFor advances the main looper's clock by 500 ms and runs delayed tasks that
        // idleMainLooper alone would leave queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isSmallWindow());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=vB"));

        // More → delete: gone from the queue; the last one closes the window.
        view.showBigWindow();
        ShadowLooper.idleMainLooper();
        // Made big again after the share. Row 0 is deleted each time, so a, b and c go in queue
        // order, and the third deletion empties the queue and closes the window.
        for (Video gone : new Video[]{a, b, c}) {
            Ui.row(list, 0).findViewById(R.id.more).performClick();
            Ui.latestPopup().findViewById(R.id.popup_delete).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(cache.getPlaylist().contains(gone));
        }
        assertFalse(FloatWindowManager.getInstance().isShowing());
    }

    private FloatView.PlayerJsInterface openWindow() {
        // The queue and the current video are set before show, so the window starts on b; the page
        // interface is returned without calling onPlayerReady, which each test does itself.
        cache.setPlaylist(Arrays.asList(a, b, c));
        cache.setCurrentVideo(b);
        FloatWindowManager.getInstance().show(new int[]{10, 40}, PopupPosition.ITEM);
        ShadowLooper.idleMainLooper();
        return page();
    }

    private static FloatView.PlayerJsInterface page() {
        WebView webView = FloatWindowManager.getInstance().getFloatView().getWebView();
        return (FloatView.PlayerJsInterface) shadowOf(webView).getJavascriptInterface("javascriptInterface");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, followed by an idle so the click
        // handling posted by the view runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void back(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Once the shown slider is laid out, drags its thumb from the start to this part of its width and lets go. */
    private static void slide(View slider, float part) {
        // Idling 100 ms first lets layout give the slider a size; at zero width, every x computed
        // below would be 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = slider.getWidth() * part;
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, y, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The video the page was last told to load. */
    private static String lastLoad() {
        // Scans from the newest entry backwards, skipping play, pause and seek commands; returns
        // null if no loadVideo was ever sent.
        for (int i = RecordingWebView.loaded.size() - 1; i >= 0; i--) {
            if (RecordingWebView.loaded.get(i).startsWith("javascript:loadVideo(")) return RecordingWebView.loaded.get(i);
        }
        return null;
    }

    /**
     * The newest URL of any kind; throws IndexOutOfBoundsException if nothing has been loaded.
     */
    private static String last() {
        return RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
    }

    private static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) titles.add(video.getTitle());
        return titles;
    }
}
