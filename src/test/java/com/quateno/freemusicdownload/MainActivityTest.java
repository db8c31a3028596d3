/*
 * Robolectric tests of the old-install track UI's MainActivity, whose pager holds the tab fragment
 * and the player fragment. They cover the service request made at start, switching tabs and the
 * player page, the policy dialog on first start, the rate prompt from the fourth start, and the
 * help dialog's lock-screen switch. AppSettings carries choices from one built activity to the
 * next, and ShadowDialog.reset separates dialogs from different starts.
 */
package com.quateno.freemusicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.brilano.common.support.AppSettings;
import com.prirovik.freemusic.TestApplication;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.quateno.freemusicdownload.player.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The track UI: the old install's start, its dialogs and the two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheTabsAndThePlayerPageAndBackReturnsToTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The activity asks for the track player service by its action.
        Intent service = startedService(PlaybackService.ACTION_INIT);
        // The request names the app's own package.
        assertEquals(app.getPackageName(), service.getPackage());

        // Fragment 0 of the activity is the tab host and fragment 1 is the player; activity page 0
        // is the tabs.
        MainFragment tabs = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof PlayerFragment);
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The search button selects tab 1 and the playlists button selects tab 4.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        activity.findViewById(R.id.playlists_button).performClick();
        assertEquals(4, tabs.viewPager.getCurrentItem());

        // The first tab's player button moves the activity pager to the player page, and back
        // returns it to the tabs.
        tabs.fragments.get(0).getView().findViewById(R.id.player_button).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void policyDialogOnFirstStartStoresTheLockScreenChoice() {
        AppSettings settings = AppSettings.getInstance(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // Quit marks the tip as shown but leaves lock-screen playing off.
        policy.findViewById(R.id.policy_quit).performClick();
        assertFalse(policy.isShowing());
        assertTrue(settings.isLockScreenTip());
        assertFalse(settings.isLockScreenPlayingEnabled());

        // Asked once: the next start shows no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the flag brings the dialog back; OK then turns lock-screen playing on.
        settings.setLockScreenTip(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.policy_ok).performClick();
        assertTrue(settings.isLockScreenTip());
        assertTrue(settings.isLockScreenPlayingEnabled());
    }

    @Test
    public void ratePromptFromTheFourthStart() {
        // Marks the policy as answered, so no policy dialog hides the rate prompt.
        AppSettings.getInstance(app).setLockScreenTip(true);
        // Three full starts and teardowns show no dialog; the fourth start brings the rate prompt.
        for (int start = 1; start <= 3; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertNull("start " + start, ShadowDialog.getLatestDialog());
            controller.pause().stop().destroy();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.rate_button));
        // Cancel is final: the start after the reset shows nothing.
        rate.findViewById(R.id.cancel_button).performClick();

        // "No, thanks" is final.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpIntentShowsTheHelpDialogWhoseSwitchSetsTheLockScreen() {
        AppSettings.getInstance(app).setLockScreenTip(true);
        // The "ACTION_HELP" action alone opens the help dialog.
        Robolectric.buildActivity(MainActivity.class, new Intent("ACTION_HELP")).setup();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Its switch flips the stored lock-screen setting.
        CheckBox box = (CheckBox) help.findViewById(R.id.lock_screen_playing);
        // The box mirrors the stored setting, and each click flips both.
        boolean before = AppSettings.getInstance(app).isLockScreenPlayingEnabled();
        assertEquals(before, box.isChecked());
        box.performClick();
        assertEquals(!before, AppSettings.getInstance(app).isLockScreenPlayingEnabled());
        box.performClick();
        assertEquals(before, AppSettings.getInstance(app).isLockScreenPlayingEnabled());
        help.findViewById(R.id.close_button).performClick();
        // The idle lets the dismissal take effect before isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(help.isShowing());
    }

    private Intent startedService(String action) {
        Intent intent;
        // Services that do not match are taken off the queue too; if none match, the test fails
        // with the action in the message.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no service started with " + action);
    }
}
