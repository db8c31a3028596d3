package com.prirovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void returnToForegroundWithNoFillTriesEveryUnitAndLeavesNothingPending() {
        Application app = RuntimeEnvironment.getApplication();
        InterstitialAdManager manager = InterstitialAdManager.getInstance().init(app)
                .addAdUnit("unit-1").addAdUnit("unit-2");

        Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();

        // both primary units, then both fallback units, answered "no fill"
        assertEquals(4, ShadowLog.getLogsForTag("onAdFailedToLoad = ").size());
        assertFalse(manager.showRequested);
        assertFalse(manager.loading);
        assertFalse(manager.fallbackLoading);
        assertFalse(manager.adShowing);
    }
}
