/*
 * Checks how AdManager winds down an interstitial request that no ad fills. The test wires a bare
 * MainActivity's ad views into AdManager's static state, starts a show with the chain turned on,
 * and drains the main looper so the queued no-fill callbacks run. Afterwards the loading view must
 * be gone, the progress wheel stopped and every busy flag cleared.
 */
package com.brilano.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.brilano.common.customview.ProgressWheel;
import com.quateno.freemusicdownload.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void noFillRunsThePoolThenTheChainAndTakesTheSpinnerDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // get() without setup() runs no lifecycle, so the activity's ad views are never inflated
        // and are assigned by hand below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.loadAdView = new View(context);
        activity.adProgressWheel = new ProgressWheel(context);
        activity.adProgressWheel.spin();
        // The activity is published through the static instance field before the pool and chain
        // are initialised from it.
        MainActivity.instance = activity;
        AdManager.initAdPool(activity);
        AdManager.initAdChain(activity);
        AdManager.useChain = true;

        // Before the looper idles, the request is still open: loading and pending show are both
        // set.
        AdManager.showInterstitial();
        assertTrue(AdManager.isLoading);
        assertTrue(AdManager.showPending);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.loadAdView.getVisibility());
        // ProgressWheel's spinning state is private, so it is read by reflection.
        Field spinning = ProgressWheel.class.getDeclaredField("spinning");
        spinning.setAccessible(true);
        assertFalse(spinning.getBoolean(activity.adProgressWheel));
        assertFalse(AdManager.showPending);
        assertFalse(AdManager.isLoading);
        assertFalse(AdManager.isPreloading);
        assertFalse(AdManager.shownRecently);
    }
}
