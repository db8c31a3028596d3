package com.prirovik.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quateno.freemusicdownload.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void aRequestWithNoFillWalksEveryUnitAndLeavesNothingPending() {
        // A new install: the app's own start adds the ad units; the launcher is in the foreground.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        assertTrue(manager.inForeground);

        // The request is open until the last unit's "no fill" arrives on the main thread.
        manager.showInterstitialAd();
        assertTrue(manager.showRequested);
        assertTrue(manager.loading);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.showRequested);
        assertFalse(manager.loading);
        assertFalse(manager.fallbackLoading);
        assertFalse(manager.adShowing);
    }
}
