package com.prirovik.freemusic.floatwindow.view;

import android.webkit.WebView;
import android.widget.SeekBar;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.persistence.PersistenceProvider;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.ApplicationRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.quateno.freemusicdownload.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float window with its player page: the page's callbacks (made here through the
 * javascriptInterface object FloatView registers) become window state, model state and the
 * javascript: calls FloatPlayerController loads into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FloatWindowManagerTest.App.class, shadows = FloatWindowManagerTest.RecordingWebView.class)
public class FloatWindowManagerTest {

    /** The app's context holder without its start-up work, in the music process. */
    public static class App extends FreeMusicApplication {
        @Override
        public void onCreate() {
            setStatic(ProcessChecker.class, "initialized", true);
            setStatic(ProcessChecker.class, "inMusicProcess", true);
        }
    }

    /** Keeps every URL the app loads into a WebView, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private Video a = video("vA");
    private Video b = video("vB");
    private PlayingModel cache;

    @Before
    public void setUp() {
        setStatic(ApplicationRuntime.class, "instance", null);
        setStatic(FloatWindowManager.class, "instance", null);
        RecordingWebView.loaded.clear();
        Robolectric.setupContentProvider(PersistenceProvider.class, "com.quateno.freemusicdownload.persistence.PersistenceProvider");
        AppRuntime.getInstance().init();
        cache = AppRuntime.getInstance().getCache();
        cache.setPlaylist(Arrays.asList(a, b));
        cache.setCurrentVideo(b);
    }

    @Test
    public void thePagePlaysTheChosenVideoAndMovesOnWhenItEnds() {
        FloatView.PlayerJsInterface page = openWindow();
        assertTrue(FloatWindowManager.getInstance().isShowing());
        assertTrue(RecordingWebView.loaded.contains("https://videoplayer.example/videoplayer.html?v=2"));

        page.onPlayerReady();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:loadVideo(\"vB\");", RecordingWebView.loaded.get(1));
        assertEquals("javascript:playVideo();", last());

        page.onPlayerStateChanged(0);
        ShadowLooper.idleMainLooper();
        assertEquals(a, cache.getCurrentVideo());
        assertTrue(RecordingWebView.loaded.contains("javascript:loadVideo(\"vA\");"));

        page.onPlayerStateChanged(2);
        ShadowLooper.idleMainLooper();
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
        ShadowSeekBar shadowSeekBar = shadowOf(seekBar);
        shadowSeekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() / 2, true);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:seekTo(100);", last());

        view.findViewById(R.id.close_big).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!FloatWindowManager.getInstance().isShowing());
    }

    private FloatView.PlayerJsInterface openWindow() {
        FloatWindowManager.getInstance().show(new int[]{10, 40}, PopupPosition.ITEM);
        ShadowLooper.idleMainLooper();
        WebView webView = FloatWindowManager.getInstance().getFloatView().getWebView();
        return (FloatView.PlayerJsInterface) shadowOf(webView).getJavascriptInterface("javascriptInterface");
    }

    private static String last() {
        return RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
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
