package com.brilano.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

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

    @Test
    public void promptComesOnTheFourthStartAndRatingOpensTheStoreOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (int i = 0; i < 3; i++) {
            AppRater.promptRate(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());

        AppRater.promptRate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rate_button).performClick();
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                intent.getDataString());
        assertFalse(dialog.isShowing());
        AppRater.promptRate(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpSwitchFlipsTheStoredLockScreenSetting() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RateDialog.showHelpDialog(activity);
        CheckBox box = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.lock_screen_playing);
        boolean before = AppSettings.getInstance(activity).isLockScreenPlayingEnabled();
        assertEquals(before, box.isChecked());

        box.performClick();
        assertEquals(!before, AppSettings.getInstance(activity).isLockScreenPlayingEnabled());
        assertEquals(!before, box.isChecked());
        box.performClick();
        assertEquals(before, AppSettings.getInstance(activity).isLockScreenPlayingEnabled());
        assertEquals(before, box.isChecked());
    }
}
