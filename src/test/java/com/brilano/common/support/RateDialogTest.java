/*
 * Checks that tapping "rate" in RateDialog starts a view intent for the app's store page and
 * dismisses the dialog. AppRater must then stay silent even with a launch count of 10. Any dialog
 * AppRater opened would become the latest one, so the same dialog instance must still be the
 * latest.
 */
package com.brilano.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /** The starts that bring the prompt are MainActivityTest's; here "rate" opens the store and ends the prompts. */
    @Test
    public void rateOpensTheStoreAndEndsThePrompts() {
        // A plain Activity is enough, because the dialog takes only a host activity.
        Activity activity = Robolectric.setupActivity(Activity.class);
        RateDialog.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_button).performClick();
        // The click's posted work, starting the intent and dismissing, runs only when the looper
        // idles.
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                intent.getDataString());
        assertFalse(dialog.isShowing());
        // Long past the fourth start: only the rating keeps the prompt away.
        activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("running_count", 10).commit();
        // If this call opened a prompt, ShadowDialog's latest dialog would change.
        AppRater.promptRate(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
