/*
 * Robolectric tests of the player page that drive the real MainActivity: each test first runs
 * playFirstChartTrack, which starts the app, waits for the chart list, plays its first track and
 * opens the player page. They then press the page's buttons, run the main looper so posted UI
 * updates apply, and check the on-screen texts and icons against PlaybackService.instance.
 * Shadowed MediaPlayer durations let playback time move under the test clock, and a local HTTP
 * server controls when one artwork download finishes.
 */
package com.quateno.freemusicdownload.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilano.common.support.AppSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.AddToPlaylistActivity;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The track UI's player page, after a chart track is played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class PlayerFragmentTest {

    /**
     * activity, player and page are set only by playFirstChartTrack, so every test must call it
     * before using the helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private PlayerFragment player;
    private View page;

    @Test
    public void showsTheTrackAndItsProgressAndSeeks() {
        playFirstChartTrack();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Lanterns on the River", text(R.id.track_title));
        assertEquals("Ada Finch", text(R.id.track_username));
        assertEquals("1/30", text(R.id.page_info));
        assertEquals("03:19", text(R.id.total_duration));
        assertIcon(R.mipmap.player_button_pause, R.id.button_play_pause);

        // Two seconds of play move the clock and the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The clock text is updated asynchronously, so the test polls for it instead of asserting
        // right after idling.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return "00:02".equals(text(R.id.current_duration));
            }
        });
        // The bar appears to run 0 to 1000 over the 199 s track: 2 s gives 2000 * 1000 / 199000 =
        // 10.05, shown as 10.
        assertEquals(10, player.seekBar.getProgress());

        // Dragging the bar to the middle seeks there.
        player.onStartTrackingTouch(player.seekBar);
        // The start, change and stop callbacks are called by hand in the order a real drag makes
        // them, because setProgress alone does not fire the fragment's listener.
        player.seekBar.setProgress(500);
        player.onProgressChanged(player.seekBar, 500, true);
        player.onStopTrackingTouch(player.seekBar);
        // Progress 500 of 1000 on a 199000 ms track is 99500 ms, so the service position must
        // reach at least that.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return PlaybackService.instance.getPlaybackPosition() >= 99500;
            }
        });
        // 99.5 s is shown as 01:39, so the fraction of a second is dropped, not rounded.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return "01:39".equals(text(R.id.current_duration));
            }
        });
        assertEquals(500, player.seekBar.getProgress());
    }

    @Test
    public void playPauseNextPreviousCycleModesAndTheQueue() {
        playFirstChartTrack();
        click(R.id.button_play_pause);
        assertFalse(PlaybackService.instance.isPlaying());
        assertIcon(R.mipmap.player_button_play, R.id.button_play_pause);
        click(R.id.button_play_pause);
        assertTrue(PlaybackService.instance.isPlaying());

        click(R.id.button_next);
        waitPlaying();
        assertEquals("2/30", text(R.id.page_info));
        // The title is compared with the service's own list, so the test does not depend on the
        // second track's name.
        assertEquals(PlaybackService.instance.trackList.get(1).title, text(R.id.track_title));
        click(R.id.button_previous);
        waitPlaying();
        assertEquals("1/30", text(R.id.page_info));
        // Going back from the first track wraps to the last of the 30, with no wait because
        // nothing needs to start playing first.
        click(R.id.button_previous);
        assertEquals("30/30", text(R.id.page_info));

        // The cycle mode steps through three states, normal (0), repeat (1) and shuffle, and a
        // third press returns to 0.
        click(R.id.button_cycle_mode);
        assertEquals(1, PlaybackService.instance.cycleMode);
        assertIcon(R.mipmap.player_cycle_repeat, R.id.button_cycle_mode);
        click(R.id.button_cycle_mode);
        assertIcon(R.mipmap.player_cycle_shuffle, R.id.button_cycle_mode);
        click(R.id.button_cycle_mode);
        assertEquals(0, PlaybackService.instance.cycleMode);
        assertIcon(R.mipmap.player_cycle_normal, R.id.button_cycle_mode);

        click(R.id.show_list_button);
        assertEquals(1, player.viewFlipper.getDisplayedChild());
        ListView queue = (ListView) page.findViewById(R.id.track_list_view);
        assertEquals(30, queue.getAdapter().getCount());
        // Position 5 of the queue is shown as 6/30 because page_info counts from 1.
        queue.performItemClick(queue.getAdapter().getView(5, null, queue), 5, 5);
        waitPlaying();
        assertEquals(PlaybackService.instance.trackList.get(5).id, PlaybackService.instance.getCurrentTrack().id);
        assertEquals("6/30", text(R.id.page_info));

        // The back button returns the pager to the tabs page at index 0.
        click(R.id.back_button);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void favouriteToggleAddToPlaylistAndShare() {
        playFirstChartTrack();
        TrackDao tracks = new TrackDao(app);
        click(R.id.add_to_favorites_button);
        // "205" is the id of the first chart track that playFirstChartTrack plays; the toggle adds
        // it and a second press removes it.
        assertEquals("205", tracks.getFavorites(true).get(0).id);
        assertIcon(R.mipmap.ic_star, R.id.add_to_favorites_button);
        click(R.id.add_to_favorites_button);
        assertTrue(tracks.getFavorites(true).isEmpty());
        assertIcon(R.mipmap.player_add_to_favorites, R.id.add_to_favorites_button);

        click(R.id.add_to_playlist_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved through the package manager, so an implicit intent would pass as
        // well as an explicit one.
        assertEquals(AddToPlaylistActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals(Collections.singletonList("205"), intent.getStringArrayListExtra("selectedTrackIdList"));

        click(R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND intent in a chooser, so the title and link are read from
        // the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Lanterns on the River", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(PlaybackService.instance.getCurrentTrack().permalinkUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Artwork downloads that end out of order: the late one, for the track before, is not shown. */
    @Test
    public void aLateArtworkDownloadOfAnEarlierTrackIsNotShown() throws Exception {
        playFirstChartTrack();
        // The second track's artwork, 7 by 7, comes only when let go.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch letGo = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which is read back when the artwork
        // URL is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler reports the request through asked and then blocks until letGo, so the test
        // decides when the 7 by 7 PNG arrives.
        slow.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.countDown();
                try {
                    letGo.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        slow.start();
        PlaybackService.instance.trackList.get(1).artworkUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png";

        // Next starts the slow download for the second track, and previous at once returns to the
        // first track while that download is still blocked.
        click(R.id.button_next);
        click(R.id.button_previous);
        // The first track's own artwork is shown.
        Ui.waitUntil(new Ui.Condition() {
            // Leaving the placeholder drawable shows that the first track's artwork has been set
            // before the late download is released.
            public boolean holds() {
                return shadowOf(player.trackImage.getDrawable()).getCreatedFromResId() != R.drawable.pic_album_play;
            }
        });
        // The wait is bounded at 10 seconds, and its result is not checked.
        asked.await(10, TimeUnit.SECONDS);
        letGo.countDown();
        // After release the test waits for all AsyncTask pool threads to finish, so the late
        // download has completed before the check.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        // Idling runs any results the finished task posted to the main thread, so a late image
        // would be applied before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        // The first track's image is 32 pixels wide, so seeing 32 and not 7 means the second
        // track's late artwork was dropped.
        assertEquals(32, ((BitmapDrawable) player.trackImage.getDrawable()).getBitmap().getWidth());
        slow.stop(0);
    }

    /** Starts the app, taps the first chart track, opens the player page by the tab's button. */
    private void playFirstChartTrack() {
        // This setting is written before the activity starts, so the app reads it on launch.
        AppSettings.getInstance(app).setLockScreenTip(true);
        activity = Ui.startOldInstall();
        // Fragment 0 holds the tabs and fragment 1, looked up later, is the player page.
        MainFragment tabs = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View genres = tabs.fragments.get(0).getView();
        final ListView list = ((PullToRefreshListView) genres.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The chart loads asynchronously, so the test waits until more than 10 rows are in the
        // adapter.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 10;
            }
        });
        // Position 0 is skipped and null items are passed over; each track's stream gets its
        // duration in ShadowMediaPlayer, which needs it to prepare and advance playback.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Track track = (Track) list.getAdapter().getItem(i);
            if (track != null) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl), new ShadowMediaPlayer.MediaInfo((int) track.duration, 0));
            }
        }
        // Position 1 is the first chart track, whose player page shows it as 1/30.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitPlaying();
        genres.findViewById(R.id.player_button).performClick();
        player = (PlayerFragment) activity.getSupportFragmentManager().getFragments().get(1);
        page = player.getView();
        // Idling applies the page's pending updates before the tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the service reports playing, because track starts are asynchronous.
     */
    private void waitPlaying() {
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return PlaybackService.instance.isPlaying();
            }
        });
    }

    /**
     * The main looper is idled after each click, so handlers posted by the click have run before
     * the test asserts.
     */
    private void click(int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Compares the resource id the button's drawable was created from, which Robolectric records,
     * with the expected icon.
     */
    private void assertIcon(int expected, int buttonId) {
        assertEquals(expected, shadowOf(((ImageButton) page.findViewById(buttonId)).getDrawable()).getCreatedFromResId());
    }
}
