package com.prirovik.freemusic.aidl.server.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.aidl.client.DaemonServiceManager;
import com.prirovik.freemusic.aidl.server.binder.DaemonServiceInterface;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.persistence.PersistenceProvider;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.ApplicationRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen's queue reaches the daemon through the bound DaemonServiceManager, and the
 * notification/widget intents drive the queue and the window through DaemonService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonServiceTest.App.class)
public class DaemonServiceTest {

    /** The app's context holder without its start-up work, in the music process. */
    public static class App extends FreeMusicApplication {
        @Override
        public void onCreate() {
            setStatic(ProcessChecker.class, "initialized", true);
            setStatic(ProcessChecker.class, "inMusicProcess", true);
        }
    }

    private Video a = video("vA");
    private Video b = video("vB");
    private Video c = video("vC");
    private PlayingModel cache;
    private DaemonService service;

    @Before
    public void setUp() throws Exception {
        setStatic(ApplicationRuntime.class, "instance", null);
        setStatic(FloatWindowManager.class, "instance", null);
        setStatic(DaemonServiceManager.class, "instance", null);
        Robolectric.setupContentProvider(PersistenceProvider.class, "com.quateno.freemusicdownload.persistence.PersistenceProvider");
        ShadowSettings.setCanDrawOverlays(true);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DaemonService.class), new DaemonServiceInterface());
        AppRuntime.getInstance().init();
        cache = AppRuntime.getInstance().getCache();

        // What a screen does when a video is tapped.
        cache.setPlaylist(Arrays.asList(a, b, c));
        cache.setCurrentVideo(b);
        DaemonServiceManager.getInstance();
        ShadowLooper.idleMainLooper();
        DaemonServiceManager.getInstance().pushQueue(new int[]{0, 100}, PopupPosition.ITEM);
        ShadowLooper.idleMainLooper();
        service = Robolectric.buildService(DaemonService.class).create().get();
    }

    @Test
    public void pushQueueOpensTheWindowOnTheChosenVideo() throws Exception {
        assertTrue(DaemonServiceManager.getInstance().isFloatWindowShowing());
        assertEquals(Arrays.asList(a, b, c), cache.getPlaylist());
        assertEquals(b, cache.getCurrentVideo());
        assertEquals(1, cache.getPlayState());
    }

    @Test
    public void notificationActionsSkipToggleAndClose() {
        command("PLAYER_CONTROLLER_ACTION_NEXT");
        assertEquals(c, cache.getCurrentVideo());
        command("PLAYER_CONTROLLER_ACTION_PREV");
        command("PLAYER_CONTROLLER_ACTION_PREV");
        assertEquals(a, cache.getCurrentVideo());

        command("PLAYER_CONTROLLER_ACTION_PLAY");
        assertEquals(2, cache.getPlayState());
        command("PLAYER_CONTROLLER_ACTION_PLAY");
        assertEquals(1, cache.getPlayState());
        assertTrue(FloatWindowManager.getInstance().isShowing());

        command("PLAYER_CONTROLLER_ACTION_CLOSE");
        assertFalse(FloatWindowManager.getInstance().isShowing());
        assertEquals(3, cache.getPlayState());
    }

    private void command(String action) {
        service.onStartCommand(new Intent(action), 0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static Video video(String id) {
        Video v = new Video();
        v.setId(id);
        v.setTitle("Title " + id);
        return v;
    }

    /** Other tests find the runtime as the app left it at start-up: not yet built. */
    @After
    public void tearDown() {
        setStatic(ApplicationRuntime.class, "instance", null);
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
