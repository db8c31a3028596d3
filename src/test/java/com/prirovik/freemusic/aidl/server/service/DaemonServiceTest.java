/*
 * Drives DaemonService the way its notification and home-screen widget do. setUp opens the video
 * UI, taps the second trending row and reports the player page ready, so playback is under way
 * before each test. A tap on a view inflated from the notification's or the widget's RemoteViews
 * only queues a service-start intent on the application. deliverToService then hands each queued
 * intent to a service instance built directly, which changes the shared PlayingModel and redraws
 * the notification and the widget. The assertions read that model, the float window manager's
 * showing flag and the notification posted under id 1000.
 */
package com.prirovik.freemusic.aidl.server.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.prirovik.freemusic.widget.PlayerControllerWidget;
import com.quateno.freemusicdownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification and the home-screen widget show the playing video; their buttons reach
 * DaemonService and change the playback; the widget's title opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    private Application app;
    /**
     * The app-wide PlayingModel from AppRuntime, the same object the service and the float window
     * change, so current-video and play-state assertions see their effects directly.
     */
    private PlayingModel cache;
    private DaemonService service;
    /**
     * Kept so trendingVideo can map an adapter position back to the Video the service is expected
     * to move to.
     */
    private ListView trending;

    @Before
    public void setUp() throws Exception {
        // Overlay permission is granted before the UI starts; the third test withdraws it later to
        // check the branch where commands depend on the showing window.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        cache = AppRuntime.getInstance().getCache();
        // The user opens the app and taps the second trending video; the player page gets ready.
        com.prirovik.freemusic.main.view.MainActivity main = Ui.startVideoUi();
        trending = (ListView) main.findViewById(R.id.video_list);
        // Waits for more than three rows so that positions 0, 1 and 2, which next and previous
        // reach, all exist.
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                return trending.getAdapter().getCount() > 3;
            }
        });
        Ui.row(trending, 1).performClick();
        ShadowLooper.idleMainLooper();
        WebView web = FloatWindowManager.getInstance().getFloatView().getWebView();
        // The page object is called through reflection, as the web page would call it; after the
        // looper idles, the model reports play state 1, as the first test asserts.
        Object page = shadowOf(web).getJavascriptInterface("javascriptInterface");
        page.getClass().getMethod("onPlayerReady").invoke(page);
        ShadowLooper.idleMainLooper();
        // Drops the service starts caused by the UI so that deliverToService sees only intents
        // sent by the buttons under test or by placing the widget.
        shadowOf(app).clearStartedServices();
        // Only create() runs here, so an intent reaches this service only when deliverToService
        // passes it to onStartCommand.
        service = Robolectric.buildService(DaemonService.class).create().get();
    }

    @Test
    public void notificationShowsThePlayingVideoAndItsButtonsDriveThePlayback() {
        assertTrue(FloatWindowManager.getInstance().isShowing());
        assertEquals(trendingVideo(1), cache.getCurrentVideo());
        assertEquals(1, cache.getPlayState());
        assertEquals(trendingVideo(1).getTitle(), title(notification()));

        // From row 1, next goes to row 2; the two previous taps below then land on row 0, one
        // position per tap.
        click(notification(), R.id.player_controller_notification_next);
        assertEquals(trendingVideo(2), cache.getCurrentVideo());
        assertEquals(trendingVideo(2).getTitle(), title(notification()));
        click(notification(), R.id.player_controller_notification_pre);
        click(notification(), R.id.player_controller_notification_pre);
        assertEquals(trendingVideo(0), cache.getCurrentVideo());

        // The play button toggles: from state 1 it gives 2, and a second tap gives 1 again, with
        // the window showing throughout.
        click(notification(), R.id.player_controller_notification_play);
        assertEquals(2, cache.getPlayState());
        click(notification(), R.id.player_controller_notification_play);
        assertEquals(1, cache.getPlayState());
        assertTrue(FloatWindowManager.getInstance().isShowing());

        // Close hides the window and sets state 3; the notification under id 1000 is then gone, so
        // notification() would return null after this.
        click(notification(), R.id.player_controller_notification_close);
        assertFalse(FloatWindowManager.getInstance().isShowing());
        assertEquals(3, cache.getPlayState());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000));
    }

    @Test
    public void widgetShowsThePlayingVideoItsButtonsDriveThePlaybackAndItsTitleOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Places one widget for the provider with its layout and returns its id, which getViewFor
        // uses to read what the service last drew.
        int id = widgets.createWidget(PlayerControllerWidget.class, R.layout.player_controller_widget_layout);
        // Placing the widget asks DaemonService to draw it.
        deliverToService();
        // The service drew the title of the row that setUp tapped.
        assertEquals(trendingVideo(1).getTitle(), text(widgets.getViewFor(id), R.id.songs_title));

        // Widget buttons go through the same start-intent queue as the notification's; the view is
        // fetched again after each delivery so the assertion sees the latest drawing.
        widgets.getViewFor(id).findViewById(R.id.player_controller_widget_next).performClick();
        deliverToService();
        assertEquals(trendingVideo(2), cache.getCurrentVideo());
        assertEquals(trendingVideo(2).getTitle(), text(widgets.getViewFor(id), R.id.songs_title));
        widgets.getViewFor(id).findViewById(R.id.player_controller_widget_pre).performClick();
        deliverToService();
        assertEquals(trendingVideo(1), cache.getCurrentVideo());
        widgets.getViewFor(id).findViewById(R.id.player_controller_widget_play).performClick();
        deliverToService();
        assertEquals(2, cache.getPlayState());

        // Clears earlier activity starts so getNextStartedActivity returns the one this tap
        // starts; the title tap starts an activity directly, without deliverToService.
        shadowOf(app).clearNextStartedActivities();
        widgets.getViewFor(id).findViewById(R.id.player_controller_open_main).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(com.prirovik.freemusic.main.view.MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Without overlay permission a command runs only while the window shows; else settings open. */
    @Test
    public void withoutOverlayPermissionCommandsNeedTheShowingWindow() {
        ShadowSettings.setCanDrawOverlays(false);
        // The same Notification is kept for every tap, because once close runs the manager no
        // longer holds one to fetch.
        Notification shown = notification();
        // With the permission gone but the window still showing, next is still carried out.
        click(shown, R.id.player_controller_notification_next);
        assertEquals(trendingVideo(2), cache.getCurrentVideo());
        click(shown, R.id.player_controller_notification_close);
        assertFalse(FloatWindowManager.getInstance().isShowing());

        shadowOf(app).clearNextStartedActivities();
        // With the window hidden and no permission, play opens the overlay-permission settings
        // screen instead; the state stays 3 and the window stays hidden.
        click(shown, R.id.player_controller_notification_play);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(3, cache.getPlayState());
        assertFalse(FloatWindowManager.getInstance().isShowing());
    }

    /**
     * Positions are those of the trending adapter, so position 1 is the video setUp tapped.
     */
    private Video trendingVideo(int position) {
        return (Video) trending.getAdapter().getItem(position);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1000);
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout parent, since the
     * posted Notification itself holds no view to read the title from.
     */
    private String title(Notification notification) {
        return text(notification.contentView.apply(app, new FrameLayout(app)), R.id.songs_title);
    }

    /** Taps a notification button; its PendingIntent starts DaemonService with the action. */
    private void click(Notification notification, int id) {
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        deliverToService();
    }

    /** Runs the commands sent to DaemonService since the last call. */
    private void deliverToService() {
        // The first queued intent must target DaemonService; if nothing was queued, getComponent
        // on the null intent throws and the test fails.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), intent.getComponent().getClassName());
        // Later intents are not checked for their target; each is passed with flags 0 and start id
        // 1, and the main looper is idled so posted work finishes before the next intent.
        for (; intent != null; intent = shadowOf(app).getNextStartedService()) {
            service.onStartCommand(intent, 0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
