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
    public void comingToTheForegroundWithNoFillWalksEveryUnitAndLeavesNothingPending() {
        // A new install: the app's own start adds the ad units; the launcher's resume asks for an ad.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        assertTrue(manager.inForeground);
        assertFalse(manager.showRequested);
        assertFalse(manager.loading);
        assertFalse(manager.fallbackLoading);
        assertFalse(manager.adShowing);
    }
}
