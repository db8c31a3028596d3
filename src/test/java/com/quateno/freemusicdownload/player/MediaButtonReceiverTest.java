/*
 * Robolectric tests that media-button broadcasts and home-screen widget buttons control
 * PlaybackService. Before each test three chart tracks are fetched, and the first is played from a
 * started old install. Broadcasts run when the main looper is idled. deliverToService then drains
 * the service intents that the receiver or widget started from the shadow application and hands
 * them to the running service's onStartCommand. The WidgetHost shadow passes updates sent for a
 * provider on to its placed widgets, so getViewFor shows the current track after each change.
 */
package com.quateno.freemusicdownload.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.chartTracks;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class, shadows = MediaButtonReceiverTest.WidgetHost.class)
public class MediaButtonReceiverTest {

    /** The home screen's part: an update sent for the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards the update to the id-based method for every widget id the provider has
            // placed.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private List<Track> tracks;

    /** An old install opens the tabs, the system starts the playback service, a track plays. */
    @Before
    public void start() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        app = RuntimeEnvironment.getApplication();
        tracks = chartTracks(3);
        Ui.startOldInstall().playTracks(tracks, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(PlaybackService.instance.isPlaying());
    }

    /** The system hands the service the intents started since the last call. */
    private void deliverToService() {
        Intent intent;
        // Drains the started service intents in the order they were started, until none is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            PlaybackService.instance.onStartCommand(intent, 0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    private void press(int keyCode) {
        // A press is two broadcasts, key down then key up, and each one runs by idling the looper
        // before the next.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            app.sendOrderedBroadcast(intent, null);
            ShadowLooper.idleMainLooper();
        }
        deliverToService();
    }

    private String current() {
        return PlaybackService.instance.getCurrentTrack().id;
    }

    /** Play/pause pauses and resumes, a second press within 600 ms skips; next and previous move. */
    @Test
    public void mediaButtonsControlPlayback() {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlaybackService.instance.isPlaying());
        // The one-second advance keeps the next press apart from the first, so it counts as a
        // single press and resumes track 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(PlaybackService.instance.isPlaying());
        assertEquals(tracks.get(0).id, current());

        // No time has passed since the headset press, well inside 600 ms, so this press skips to
        // track 1 and keeps playing instead of pausing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(tracks.get(1).id, current());
        assertTrue(PlaybackService.instance.isPlaying());

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(tracks.get(2).id, current());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // From track 2, two previous presses step back through track 1 to track 0.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(tracks.get(0).id, current());
    }

    /** The placed widget shows the current track; its buttons pause, skip and go back. */
    @Test
    public void widgetShowsTheTrackAndItsButtonsControlPlayback() {
        // The manager's shadow is the WidgetHost registered in the class's config.
        WidgetHost host = Shadow.extract(AppWidgetManager.getInstance(app));
        // Places a PlayerWidget4x1 widget, whose view already shows track 0.
        int id = host.createWidget(PlayerWidget4x1.class, R.layout.player_widget_4x1);
        View widget = host.getViewFor(id);
        assertEquals(tracks.get(0).title, ((TextView) widget.findViewById(R.id.track_title)).getText().toString());

        host.getViewFor(id).findViewById(R.id.play_pause).performClick();
        // The click's effect shows only after deliverToService has passed on the service intents
        // it started.
        deliverToService();
        assertFalse(PlaybackService.instance.isPlaying());

        host.getViewFor(id).findViewById(R.id.next).performClick();
        deliverToService();
        assertEquals(tracks.get(1).id, current());
        // The new title reaches the widget through WidgetHost's forwarding.
        assertEquals(tracks.get(1).title, ((TextView) host.getViewFor(id).findViewById(R.id.track_title)).getText().toString());

        host.getViewFor(id).findViewById(R.id.previous).performClick();
        deliverToService();
        assertEquals(tracks.get(0).title, ((TextView) host.getViewFor(id).findViewById(R.id.track_title)).getText().toString());
    }
}
