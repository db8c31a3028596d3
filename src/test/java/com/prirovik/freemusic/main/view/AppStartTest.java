/*
 * Starts the video UI and checks the five-tab pager, the mapping from tab buttons to pages, and
 * the start-up dialogs. The first test follows a first launch: the lock reminder, then the overlay
 * request, with no rating prompt counted. The second test sets preferences as after an accepted
 * reminder and a granted overlay, then starts the UI several times. It checks how RatingCount,
 * CurrentRatingTime and AlreadyRating decide whether the rating dialog appears.
 */
package com.prirovik.freemusic.main.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.aidl.client.WatchDog;
import com.prirovik.freemusic.main.TubeMainFragment;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.playdetails.view.PlayDetailsFragment;
import com.prirovik.freemusic.search.view.SearchFragment;
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new install opens the video UI with its five tabs, the lock reminder and, when due, the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newInstallOpensFiveTabsAndTheLockReminderAsksForTheOverlay() {
        MainActivity main = Ui.startVideoUi();
        // Started again, the watchdog schedules its check anew instead of throwing.
        WatchDog.getInstance().start();
        TubeMainFragment tabs = (TubeMainFragment) main.getSupportFragmentManager().findFragmentByTag("MainContent");
        // Five pages, opening on page 0, whose header shows the trending playlist title.
        assertEquals(5, tabs.viewPager.getAdapter().getCount());
        assertEquals(0, tabs.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.trending_playlist_title),
                ((TextView) tabs.pages.get(0).getView().findViewById(R.id.title)).getText().toString());

        // Buttons and pages pair by index: search 1, recents 2, favorites 3, playlists 4, genres
        // 0.
        int[] buttons = {R.id.search_button, R.id.recents_button, R.id.favorites_button, R.id.playlists_button, R.id.genres_button};
        int[] pages = {1, 2, 3, 4, 0};
        for (int i = 0; i < buttons.length; i++) {
            tabs.getView().findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], tabs.viewPager.getCurrentItem());
            assertTrue(tabs.pages.get(pages[i]).getUserVisibleHint());
            // The selected page gets the visible hint, and the page after it does not; the % 5
            // wraps page 4's neighbour to 0.
            assertFalse(tabs.pages.get((pages[i] + 1) % 5).getUserVisibleHint());
        }
        assertTrue(tabs.pages.get(1) instanceof SearchFragment);
        assertTrue(tabs.pages.get(2) instanceof PlayDetailsFragment);
        assertTrue(tabs.pages.get(3) instanceof PlayDetailsFragment);
        assertTrue(tabs.pages.get(4) instanceof PlayListsFragment);

        // The lock reminder is up (no rating prompt before it is accepted); OK stores it and asks for the overlay.
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.lock_screen_on_playing_title), shadowOf(lock).getTitle().toString());
        assertFalse(shadowOf(lock).isCancelable());
        // On this dialog, the negative button is the one that stores lock-on-playing as true and
        // leads to the overlay dialog.
        lock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getLockOnPlaying().get());
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.draw_over_permission), shadowOf(overlay).getMessage().toString());
        // Positive on the overlay dialog opens the system overlay-permission screen for this
        // package.
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.quateno.freemusicdownload", settings.getDataString());
        // The rating count is still 0, so no rating prompt was counted during this first start.
        assertEquals(0, (int) prefs().getRatingCount().get());
    }

    @Test
    public void ratingPromptShowsWhenDueAtMostThreeTimesTwoDaysApartUntilRated() {
        // Accepted at an earlier start, with the overlay allowed since; a video was played in the float window.
        prefs().getLockOnPlaying().put(true);
        // With the reminder accepted, the overlay allowed and IsShowedFloat set, the first start
        // shows the rating prompt and counts it.
        prefs().getIsShowedFloat().put(true);
        ShadowSettings.setCanDrawOverlays(true);
        Ui.startVideoUi();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rating).getTitle().toString());
        assertEquals(1, (int) prefs().getRatingCount().get());

        // Started again at once: not due.
        ShadowAlertDialog.reset();
        // The dialog record was reset just above, so a null below means this start showed no
        // dialog.
        Ui.startVideoUi();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Two days later it is due again; "Rate now" opens the store and ends the prompts.
        prefs().getCurrentRatingTime().put(System.currentTimeMillis() - 172800001L);
        // The stored rating time is now 172800001 ms back, one more than two days (2 × 86400000 =
        // 172800000), so the spacing has just passed.
        MainActivity main = Ui.startVideoUi();
        rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, (int) prefs().getRatingCount().get());
        // On the rating dialog, the negative button is "Rate now": it sets AlreadyRating and opens
        // the store page for this package.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getAlreadyRating().get());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.quateno.freemusicdownload", store.getDataString());

        ShadowAlertDialog.reset();
        // Time 0 makes the prompt due by spacing, so its absence here comes from AlreadyRating
        // alone.
        prefs().getCurrentRatingTime().put(0L);
        Ui.startVideoUi();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Not rated but shown three times: no more.
        prefs().getAlreadyRating().put(false);
        // AlreadyRating is cleared and the time is still 0, so only a count of 3 can keep the
        // prompt away.
        prefs().getRatingCount().put(3);
        Ui.startVideoUi();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static AppPreferences prefs() {
        return new AppPreferences(FreeMusicApplication.getAppContext());
    }

}
