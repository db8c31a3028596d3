/*
 * Checks that LockService starts LockScreenActivity on a screen-off broadcast only when the queue
 * is playing and the lock-on-playing preference is set. It also checks that the activity's slider
 * finishes the activity only on a full slide. setUp puts one video in the model's queue and
 * creates the service from the start intent the app already queued, so the service is running
 * before any broadcast is sent.
 */
package com.prirovik.freemusic.lock;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.SlideLockView;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.quateno.freemusicdownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen off while a video plays with lock-on-playing set shows the lock screen; sliding the
 * thumb to the end closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Video video = new Video();
        video.setId("vL");
        video.setTitle("Night drive");
        // A single queued video gives playFirst something to play and the lock screen a title to
        // show.
        AppRuntime.getInstance().getCache().setPlaylist(Arrays.asList(video));
        // The app's start asked for LockService; the host creates it.
        Intent service = shadowOf(app).getNextStartedService();
        // Skips other queued service starts until the LockService one; if none is queued,
        // getNextStartedService returns null and the loop throws.
        while (!LockService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // Built with the app's own intent, so the service starts as it would from the app's
        // request.
        Robolectric.buildService(LockService.class, service).create();
    }

    @Test
    public void screenOffShowsTheLockScreenOnlyWhilePlayingWithThePreferenceOn() {
        // The preference is on, but nothing is playing, so no activity starts.
        new AppPreferences(app).getLockOnPlaying().put(true);
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Now playing, but with the preference off: still no activity; turning it on below starts
        // the lock screen.
        AppRuntime.getInstance().getCache().playFirst();
        new AppPreferences(app).getLockOnPlaying().put(false);
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());

        new AppPreferences(app).getLockOnPlaying().put(true);
        screenOff();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void slidingToTheEndUnlocks() {
        AppRuntime.getInstance().getCache().playFirst();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().visible().get();
        assertEquals("Night drive", ((TextView) activity.findViewById(R.id.lock_title)).getText().toString());
        SlideLockView slider = (SlideLockView) activity.findViewById(R.id.btn_unlock);
        // Wider than tall shows the activity was laid out, so the slide distances below are real
        // pixels.
        assertTrue(slider.getWidth() > slider.getHeight());

        // Each slide starts at x 2 near the left edge; letting go at half the width leaves the
        // activity open, and the full width finishes it.
        slide(slider, slider.getWidth() / 2f);
        assertFalse(activity.isFinishing());
        slide(slider, slider.getWidth());
        assertTrue(activity.isFinishing());
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    private static void slide(SlideLockView slider, float toX) {
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
