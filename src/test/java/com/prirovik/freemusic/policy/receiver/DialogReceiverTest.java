/*
 * Robolectric tests for the policy reminder that a close-system-dialogs broadcast brings up once a
 * video is playing in the float window. Overlay permission is granted in setUp before the video UI
 * starts, and one test revokes it to show that no reminder appears. Each press sends the broadcast
 * with a "reason" extra and then idles the main looper, so the receiver runs before the next
 * check. The tests compare ShadowDialog.getLatestDialog before and after each press to see whether
 * a new dialog appeared.
 */
package com.prirovik.freemusic.policy.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.quateno.freemusicdownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Home or recent-apps pressed while the float window shows brings up the policy reminder
 * (only with overlay permission); "don't show" is stored and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogReceiverTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Granted before the activity starts, so the default case in every test has the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        main = Ui.startVideoUi();
    }

    @Test
    public void homeWhileTheWindowShowsRemindsUntilDontShow() {
        // Without the window nothing appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // No video is playing yet, so the latest dialog stays the same one.
        press("homekey");
        assertSame(before, ShadowDialog.getLatestDialog());

        // Playing a video is what shows the float window that the reminder depends on.
        playFirstTrendingVideo();
        press("homekey");
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, reminder);
        assertTrue(reminder.isShowing());
        // The reminder uses a system-alert window type, so it can appear above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, reminder.getWindow().getAttributes().type);
        assertTrue(Ui.texts(reminder.getWindow().getDecorView()).contains("Policy reminder"));
        // The negative button closes the reminder but leaves "don't show again" unset.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(new AppPreferences(main).getNotShowPolicyAgain().get());

        // Other reasons are ignored; recent apps reminds again.
        press("lock");
        assertSame(reminder, ShadowDialog.getLatestDialog());
        press("recentapps");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(reminder, again);
        // The neutral button stores "don't show again"; the idle lets the write finish before the
        // preference is read.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new AppPreferences(main).getNotShowPolicyAgain().get());
        // With the preference stored, home no longer brings up a reminder.
        press("homekey");
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noReminderWithoutOverlayPermission() {
        playFirstTrendingVideo();
        Dialog before = ShadowDialog.getLatestDialog();
        // The permission is revoked only after the video starts, so only the reminder check sees
        // it missing.
        ShadowSettings.setCanDrawOverlays(false);
        press("homekey");
        assertSame(before, ShadowDialog.getLatestDialog());

        // The same press with the permission brings it.
        ShadowSettings.setCanDrawOverlays(true);
        press("homekey");
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void playFirstTrendingVideo() {
        final ListView trending = (ListView) main.findViewById(R.id.video_list);
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                // The wait is for more than one adapter entry, not just one.
                return trending.getAdapter().getCount() > 1;
            }
        });
        Ui.row(trending, 0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(String reason) {
        // The same broadcast the system sends when home or recent apps is pressed, with the key
        // named in "reason".
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        ShadowLooper.idleMainLooper();
    }
}
