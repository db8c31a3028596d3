/*
 * Robolectric tests that put a fresh MainContentFragment into the video UI's content container and
 * check the explore grid as it loads groups, opens play details from a tapped playlist, pages in
 * more playlists at the bottom, and recovers from a failed load. Each test calls open() first,
 * which sets the shared fields main, root and grid that adapter(), next() and scrollToBottom()
 * then read. Loads finish in the background, so the tests poll with Ui.waitUntil rather than
 * assert at once. Two tests point the API elsewhere through the freemusic.api.base system
 * property, and restoreServer puts the captured value back after every test.
 */
package com.prirovik.freemusic.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.model.bean.PlayListGroup;
import com.prirovik.freemusic.main.view.adapter.GenresAdapter;
import com.prirovik.freemusic.playdetails.view.PlayDetailsActivity;
import com.prirovik.freemusic.search.view.SearchActivity;
import com.prirovik.freemusic.setting.SettingActivity;
import com.prirovik.freemusic.stub.VideoApiServer;
import com.prirovik.freemusic.util.widget.ExpandableGridView;
import com.quateno.freemusicdownload.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The genres/explore grid of MainContentFragment, put into the video UI's content
 * container (nothing in the code creates it): groups load, a tap opens play details, the bottom
 * loads more; search and settings buttons; the settings lock checkbox.
 */
@RunWith(RobolectricTestRunner.class)
public class MainContentFragmentTest {

    /**
     * Gives each test a new empty directory, used here to hold the catalogue file that the paging
     * test serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before any test changes the property, so
     * restoreServer and networkErrorThenReload can point the app back at the default API.
     */
    private final String base = System.getProperty("freemusic.api.base");
    /**
     * Only the paging test starts this server; in the other tests it stays null and restoreServer
     * skips stopping it.
     */
    private VideoApiServer pagedServer;
    private MainActivity main;
    private View root;
    private ExpandableGridView grid;

    @After
    public void restoreServer() {
        System.setProperty("freemusic.api.base", base);
        if (pagedServer != null) pagedServer.stop();
    }

    @Test
    public void genresGridLoadsOpensDetailsSearchAndSettings() {
        open();
        // Waits for the progress layout to be gone as well as for both groups, so the asserts
        // below run after loading has finished and not merely after the data has arrived.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return adapter().getGroupCount() == 2 && root.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.load_more_layout).getVisibility());
        assertEquals("Genres", adapter().getPlayListGroup(0).getGroupName());
        assertEquals(Arrays.asList("Calm Evenings", "City Night Rides", "Harbour Folk"), titles(adapter().getPlayListGroup(0)));
        assertEquals(Arrays.asList("Fresh Finds", "Rainy Day Picks"), titles(adapter().getPlayListGroup(1)));

        // Builds the cell for the second playlist of the second group straight from the inner
        // adapter, with no recycled view, and taps it; the started intent must carry that same
        // playlist under PLAYLIST.
        adapter().getChildView(1, 1, false, null, grid).performClick();
        Intent details = next(PlayDetailsActivity.class);
        assertEquals("Rainy Day Picks", ((Playlist) details.getParcelableExtra("PLAYLIST")).getTitle());

        root.findViewById(R.id.search).performClick();
        next(SearchActivity.class);
        root.findViewById(R.id.setting).performClick();
        // Robolectric only records a started intent, so the SettingActivity intent is used here to
        // build and set up a real activity whose views can be clicked.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        setting.findViewById(R.id.check_box).performClick();
        // The default passed to getBoolean is the opposite of the expected value, so the assertion
        // fails if the tap never wrote the lock key at all; the second tap below does the same in
        // reverse.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("lock", true));
        setting.findViewById(R.id.check_box).performClick();
        assertEquals(true, RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("lock", false));
        setting.findViewById(R.id.done).performClick();
        assertEquals(true, setting.isFinishing());
    }

    /** The bottom of the grid loads the next explore page; the footer is not left showing. */
    @Test
    public void scrollingToTheBottomAddsTheNextPageWithoutRepeats() throws Exception {
        File data = folder.newFolder();
        // Page size 2 with one genres playlist and three explore ones: the first explore page
        // holds One and Two, and the next page holds only Three.
        Files.write(new File(data, "catalogue.json").toPath(), ("{\"pageSize\":2,\"videos\":[],\"playlists\":["
                + "{\"id\":\"G1\",\"title\":\"Blues\",\"shelf\":\"genres\",\"videos\":[]},"
                + "{\"id\":\"E1\",\"title\":\"One\",\"shelf\":\"explore\",\"videos\":[]},"
                + "{\"id\":\"E2\",\"title\":\"Two\",\"shelf\":\"explore\",\"videos\":[]},"
                + "{\"id\":\"E3\",\"title\":\"Three\",\"shelf\":\"explore\",\"videos\":[]}]}").getBytes("UTF-8"));
        pagedServer = new VideoApiServer(data);
        // start() returns the server's base address, which must be set before open() so that the
        // fragment loads from this catalogue.
        System.setProperty("freemusic.api.base", pagedServer.start());
        open();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return adapter().getGroupCount() == 2 && grid.getVisibility() == View.VISIBLE;
            }
        });
        // Group 1 is the explore shelf, and it holds only the first page of two before the scroll.
        assertEquals(Arrays.asList("One", "Two"), titles(adapter().getPlayListGroup(1)));

        scrollToBottom();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                // Waits for the explore group to grow past the page size, which can only happen
                // after the next-page request completes.
                return adapter().getPlayListGroup(1).getPlayLists().size() > 2;
            }
        });
        assertEquals(View.INVISIBLE, root.findViewById(R.id.load_more_layout).getVisibility());
        // Three is appended exactly once after One and Two, and the genres group is left unchanged
        // by paging.
        assertEquals(Arrays.asList("One", "Two", "Three"), titles(adapter().getPlayListGroup(1)));
        assertEquals(Arrays.asList("Blues"), titles(adapter().getPlayListGroup(0)));

        // A grid row recycled between the full explore row and the one-playlist genres row.
        ExpandableListAdapter rows = grid.getExpandableListAdapter();
        // The grid's own adapter gives whole rows of cells, unlike the GenresAdapter cells used
        // above; one row view is passed back in as the convertView, first for the one-playlist
        // genres row and then for the full explore row.
        ViewGroup row = (ViewGroup) rows.getChildView(1, 0, false, null, grid);
        row = (ViewGroup) rows.getChildView(0, 0, true, row, grid);
        // When the row is reused for the genres group, the two trailing cells must have their tags
        // cleared to null rather than keep One and Two from the explore row.
        assertEquals(Arrays.asList("Blues", null, null), slots(row));
        row = (ViewGroup) rows.getChildView(1, 0, true, row, grid);
        assertEquals(Arrays.asList("One", "Two", "Three"), slots(row));
    }

    /** The playlist in each cell of a grid row, null for an empty cell. */
    private static List<String> slots(ViewGroup row) {
        // Reads each child of the row as a cell whose tag is its Playlist, so the list has one
        // entry per cell in left-to-right order.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            Playlist p = (Playlist) row.getChildAt(i).getTag();
            list.add(p == null ? null : p.getTitle());
        }
        return list;
    }

    /** A failed load shows the network error; reload loads the groups. */
    @Test
    public void networkErrorThenReload() {
        // A loopback address that this test expects every request to fail against, so the fragment
        // shows its network error layout.
        System.setProperty("freemusic.api.base", "http://127.0.0.1:9/v1/");
        open();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return root.findViewById(R.id.network_error_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, grid.getVisibility());
        // The default API has to be restored before the reload tap, so that the retry reaches a
        // server that answers.
        System.setProperty("freemusic.api.base", base);
        root.findViewById(R.id.reload_layout).performClick();
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return grid.getVisibility() == View.VISIBLE && adapter().getGroupCount() == 2;
            }
        });
        assertEquals(View.GONE, root.findViewById(R.id.network_error_layout).getVisibility());
    }

    /** Launcher → video UI; the fragment goes into its content container. */
    private void open() {
        main = Ui.startVideoUi();
        MainContentFragment content = new MainContentFragment();
        // commitNow runs the transaction at once, so the fragment's view exists when it is read on
        // the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, content).commitNow();
        root = content.getView();
        // Runs the main-looper tasks that fall due within 100 ms, which lets the fragment start
        // its first load before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid = (ExpandableGridView) root.findViewById(R.id.expandable_grid_view);
    }

    private GenresAdapter adapter() {
        // The ExpandableGridView wraps the GenresAdapter that holds the groups, and this returns
        // that inner adapter.
        return (GenresAdapter) grid.getInnerAdapter();
    }

    private Intent next(Class<?> activity) {
        // Intents come off the recorded queue in start order, and any intent for a different
        // activity is discarded; the wanted activity must have been started, or the loop reaches a
        // null intent and fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!activity.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }

    /** The grid stops scrolling with its last row on screen. */
    private void scrollToBottom() throws Exception {
        // The grid needs a size and a layout before it has rows on screen, and the fragment's
        // bottom check depends on them; 480 by 2000 leaves room for every row, so the last row is
        // visible.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        // The OnScrollListener that the fragment installed is reached through AbsListView's
        // private field and then called with SCROLL_STATE_IDLE, as happens when a scroll comes to
        // rest.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(grid)).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Keeps the group's own order, so the asserts above also check the order of the playlists.
     */
    private static List<String> titles(PlayListGroup group) {
        List<String> list = new ArrayList<>();
        for (Playlist p : group.getPlayLists()) list.add(p.getTitle());
        return list;
    }
}
