/*
 * Robolectric tests drive the trending list on the video UI's first page against the server named
 * by the "freemusic.api.base" system property. Each test waits on a Ui.waitUntil condition for the
 * asynchronous load before it asserts anything. The error test points the property at a port that
 * was just closed, so the load fails, then restores the address and taps reload. An @After method
 * writes the captured address back so that later tests reach the usual server again.
 */
package com.prirovik.freemusic.playdetails.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.main.view.MainActivity;
import com.quateno.freemusicdownload.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The trending tab lists the trending playlist's videos from the server, pages on scroll, and reloads after an error. */
@RunWith(RobolectricTestRunner.class)
public class TrendingTabTest {

    /**
     * Read when the test instance is built, before any test changes the property, so it holds the
     * address that restoreServer writes back.
     */
    private final String base = System.getProperty("freemusic.api.base");

    @After
    public void restoreServer() {
        // Runs after every test, so the unreachable address set by the error test cannot carry
        // over into the next test.
        System.setProperty("freemusic.api.base", base);
    }

    @Test
    public void trendingListsTheServersVideosAndTheNextPageOnScroll() {
        final ListView list = trendingList(Ui.startVideoUi());
        // The list fills asynchronously; both the visibility and the count of three real videos
        // must hold before the order is checked.
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                return list.getVisibility() == View.VISIBLE && titles(list).size() == 3;
            }
        });
        // The first page of "Trending This Week" (3 to a page), in the server's order.
        assertEquals(Arrays.asList("Slow River, Quick Heart", "Amber Harbour Lights", "Velvet Static Radio"), titles(list));

        // The drag reaches the list's end, and that asks the server for the next page.
        scrollToBottom(list);
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                // Six real rows means exactly two pages of three.
                return titles(list).size() == 6;
            }
        });
        assertEquals(Arrays.asList("Slow River, Quick Heart", "Amber Harbour Lights", "Velvet Static Radio",
                "Paper Kites Over Mill Lane", "Glasshouse Morning", "Night Tram to Oldfield"), titles(list));
    }

    @Test
    public void aServerErrorShowsTheErrorStateAndReloadLoadsTheList() throws Exception {
        // Port 0 makes the OS pick a free port; closing the socket right away leaves an address
        // where connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Same host and "/v1/" path shape, but aimed at the closed port, so the first load fails.
        System.setProperty("freemusic.api.base", "http://127.0.0.1:" + closed.getLocalPort() + "/v1/");
        MainActivity main = Ui.startVideoUi();
        final ListView list = trendingList(main);
        final View page = (View) list.getParent();
        final View error = pageView(main, R.id.network_error_layout);
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                // isShown is true only when the view and all of its ancestors are visible, so the
                // error page must actually be on screen.
                return error.isShown();
            }
        });
        // While the error shows, the list is kept INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());

        // The real address goes back before the reload tap, so the retry reaches the server and
        // succeeds.
        System.setProperty("freemusic.api.base", base);
        pageView(main, R.id.reload_layout).performClick();
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                return list.getVisibility() == View.VISIBLE && titles(list).size() == 3;
            }
        });
        // After a successful reload the prompt area is removed from the layout entirely.
        assertEquals(View.GONE, pageView(main, R.id.prompt_view).getVisibility());
    }

    public static ListView trendingList(MainActivity main) {
        // video_list is looked up on page 0, the trending page.
        return (ListView) pageView(main, R.id.video_list);
    }

    private static View pageView(MainActivity main, int id) {
        return Ui.page(main, 0).findViewById(id);
    }

    /** The titles of the video rows the list's adapter holds. */
    public static List<String> titles(ListView list) {
        // Only Video items whose realVideo() is true are kept, so other adapter entries never
        // count toward the sizes the tests wait for.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Video && ((Video) item).realVideo()) titles.add(((Video) item).getTitle());
        }
        return titles;
    }

    /** A finger drags the list up and lets go: the scroll comes to rest at the bottom. */
    private static void scrollToBottom(ListView list) {
        // The gesture's times start at the current uptime, so they line up with the clock the
        // looper uses.
        long now = SystemClock.uptimeMillis();
        // The touch begins at the centre of the list.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves at 100 ms steps, each 40 px higher: from y to y - 200 over 500 ms.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        // The finger lifts at y - 200, 1000 ms after going down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Runs the queued main-thread work, so the scroll and any page request it triggers get
        // started.
        ShadowLooper.idleMainLooper();
    }
}
