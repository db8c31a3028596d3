/*
 * Prepares the app to start under Robolectric as on a device, then hands over to the real
 * FreeMusicApplication.onCreate. It first resets the static singletons and flags that an earlier
 * test left behind. It fixes the first install time that selects the UI and presets
 * ProcessChecker's statics. It gives bindService a DaemonService binder and starts two local API
 * servers, whose base addresses are passed on through system properties. The static reflection
 * helpers are public and also serve other tests.
 */
package com.prirovik.freemusic;

import android.content.ComponentName;
import android.content.pm.PackageInfo;

import com.prirovik.freemusic.aidl.server.service.DaemonService;
import com.prirovik.freemusic.stub.VideoApiServer;
import com.quateno.freemusicdownload.stub.TrackApiServer;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, started whole as on a device. Before the real onCreate it
 * plays the host's part and nothing else: a fresh process (the app's singletons of the last test are
 * dropped), the process name Android gives the app, DaemonService's own binder for bindService, the
 * install date that picks the UI, and this machine as every host the app reaches.
 */
public class TestApplication extends FreeMusicApplication {

    /**
     * Static, so the servers start once per JVM and are shared by every test, although each test
     * creates a new application.
     */
    private static VideoApiServer videoServer;
    private static TrackApiServer trackServer;

    /** First install time: after 2017-06-20, so the video UI opens. */
    protected long firstInstallTime() {
        // Calendar.getInstance keeps the current time of day; only year, month and day are fixed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, Calendar.MARCH, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onCreate() {
        // Must run before anything else, or super.onCreate could pick up an earlier test's
        // instances.
        newProcess();
        // The shadow package manager's own PackageInfo is edited, so later lookups by the app see
        // this install time.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.firstInstallTime = firstInstallTime();
        // ProcessChecker's result is preset and marked initialized.
        setStatic(ProcessChecker.class, "processName", "com.quateno.freemusicdownload");
        setStatic(ProcessChecker.class, "inMusicProcess", true);
        setStatic(ProcessChecker.class, "initialized", true);
        // Any bindService to DaemonService receives the binder of a DaemonService built directly,
        // without a service lifecycle.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DaemonService.class),
                new DaemonService().onBind(null));
        // Started before super.onCreate, so the system properties are set when the app first needs
        // the hosts.
        startServers();
        super.onCreate();
    }

    /** An app whose first install was before 2017-06-20: the track UI opens. */
    public static class OldInstall extends TestApplication {
        @Override
        protected long firstInstallTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, Calendar.JANUARY, 10);
            return calendar.getTimeInMillis();
        }
    }

    private static synchronized void startServers() {
        try {
            // Only the first call in the JVM starts the servers; each start() returns the base
            // address published for the app.
            if (videoServer == null) {
                videoServer = new VideoApiServer();
                System.setProperty("freemusic.api.base", videoServer.start());
                trackServer = new TrackApiServer();
                System.setProperty("freemusic.tracks.base", trackServer.start());
                System.setProperty("freemusic.ping.host", "127.0.0.1");
            }
        } catch (Exception e) {
            // Any start failure is rethrown unchecked, failing the test that created the
            // application.
            throw new RuntimeException(e);
        }
    }

    /** Each test starts as a new process would: no singleton of an earlier start is left. */
    private static void newProcess() {
        // The WatchDog's Timer is cancelled before its instance is dropped, so its thread stops
        // rather than firing into the next test.
        Object watchDog = getStatic(com.prirovik.freemusic.aidl.client.WatchDog.class, "instance");
        if (watchDog != null) {
            java.util.Timer timer = (java.util.Timer) getField(watchDog, "timer");
            if (timer != null) timer.cancel();
        }
        Class<?>[] singletons = {
                com.prirovik.freemusic.aidl.client.WatchDog.class,
                com.prirovik.freemusic.aidl.client.DaemonServiceManager.class,
                com.prirovik.freemusic.runtime.ApplicationRuntime.class,
                com.prirovik.freemusic.util.ApplicationBackgroundThread.class,
                com.prirovik.freemusic.persistence.SharedPersistenceManager.class,
                com.prirovik.freemusic.floatwindow.view.FloatWindowManager.class,
                com.prirovik.ads.AdManager.class,
                com.prirovik.ads.InterstitialAdManager.class,
                com.prirovik.ads.FacebookNativeAdManager.class,
                com.brilano.common.support.AppSettings.class,
                com.quateno.freemusicdownload.persistence.DatabaseHelper.class,
                com.quateno.freemusicdownload.MainActivity.class,
                com.quateno.freemusicdownload.player.PlaybackService.class,
        };
        // Every listed class must declare a static field named exactly "instance"; otherwise
        // setStatic throws and application start fails.
        for (Class<?> c : singletons) {
            setStatic(c, "instance", null);
        }
        setStatic(com.quateno.freemusicdownload.player.PlaybackService.class, "mainFragment", null);
        setStatic(com.quateno.freemusicdownload.player.PlaybackService.class, "playerFragment", null);
        // MainFragment's favoritesShown starts true, and the other PlaybackService,
        // MediaButtonReceiver and PlayerWidget4x1 statics are cleared.
        setStatic(com.quateno.freemusicdownload.main.MainFragment.class, "favoritesShown", true);
        setStatic(com.quateno.freemusicdownload.player.MediaButtonReceiver.class, "lastKeyTime", 0L);
        setStatic(com.quateno.freemusicdownload.player.PlayerWidget4x1.class, "widgetEnabled", false);
        setStatic(com.quateno.freemusicdownload.player.PlayerWidget4x1.class, "imageLoader", null);
        // Each name must be a static boolean field of this AdManager, because a primitive field
        // cannot take null and false is set instead.
        for (String flag : new String[]{"skipNextShow", "isLoading", "isPreloading", "showPending", "enabled",
                "secondaryEnabled", "shownRecently", "awaitingShow", "debugMode", "useChain"}) {
            setStatic(com.brilano.common.support.AdManager.class, flag, false);
        }
    }

    /**
     * Reflection failures such as a renamed field surface as RuntimeException rather than being
     * ignored.
     */
    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object getStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object getField(Object o, String name) {
        try {
            // Only fields declared on the object's runtime class are found, not inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
