/*
 * A Robolectric test that drives the my-playlists page of the video UI. It creates a playlist
 * through the dialog, rejecting a blank name first, and then sees a playlist written straight to
 * the database appear in the list. It then opens a playlist in play details and deletes it through
 * the row's more menu and a confirm dialog. The helpers read the database directly (find), relay
 * the page out before each text check (waitForText), and climb from a shown title to its list row
 * (row).
 */
package com.prirovik.freemusic.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.playdetails.view.PlayDetailsActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-playlists tab creates, opens and deletes custom playlists and follows the store. */
@RunWith(RobolectricTestRunner.class)
public class PlayListsFragmentTest {

    @Test
    public void createOpenAndDeleteACustomPlaylist() {
        MainActivity activity = Ui.startVideoUi();
        // The playlists button brings up the video UI's page at index 4, which is the page the
        // test then watches.
        activity.findViewById(R.id.playlists_button).performClick();
        final View page = Ui.page(activity, 4);
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return Ui.texts(page).contains("Create new playlist"); }
        });

        Ui.clickText(page, "Create new playlist");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.content);
        // A name made only of spaces is refused: a toast is shown, the dialog stays open and no
        // playlist is stored.
        name.setText("   ");
        dialog.findViewById(R.id.create).performClick();
        // Runs the posted work on the main looper so that the toast exists before Ui.toast reads
        // it.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_create_songlist), Ui.toast());
        assertTrue(dialog.isShowing());
        assertNull(find("Road trip"));

        name.setText("Road trip");
        dialog.findViewById(R.id.create).performClick();
        // A valid name closes the dialog and stores the playlist right away, so find succeeds with
        // no wait, while the row on the page appears only later.
        assertFalse(dialog.isShowing());
        Playlist created = find("Road trip");
        assertTrue(created != null && created.isCustomPlayList());
        waitForText(page, "Road trip", true);

        // The list follows the store: a playlist stored elsewhere shows up too.
        Playlist other = Beans.playlist("CUSTOM_NEW_PLAYLIST_ID_OTHER", "Evening walk");
        AppRuntime.getInstance().getDatabase().addPlaylist(other);
        waitForText(page, "Evening walk", true);

        Ui.clickText(page, "Road trip");
        // Tapping the title starts PlayDetailsActivity, and the playlist it carries must have the
        // same id as the stored one.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(created.getId(), ((Playlist) opened.getParcelableExtra("PLAYLIST")).getId());

        // The row's more button opens a dialog whose delete entry opens a second confirm dialog,
        // and R.id.create is the confirm button of that second dialog.
        row(page, "Road trip").findViewById(R.id.main_playlists_item_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        // The playlist leaves the store and then the page, and the playlist added through the
        // database is still shown.
        assertNull(find("Road trip"));
        waitForText(page, "Road trip", false);
        assertTrue(Ui.texts(page).contains("Evening walk"));
    }

    private static Playlist find(String title) {
        for (Playlist p : AppRuntime.getInstance().getDatabase().getPlaylists()) {
            if (title.equals(p.getTitle())) return p;
        }
        return null;
    }

    private static void waitForText(final View root, final String text, final boolean shown) {
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() {
                // Measuring and laying out the page on every poll at 480 by 800 makes the list
                // bind rows for its current data, so Ui.texts sees changes made after the first
                // layout.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                return Ui.texts(root).contains(text) == shown;
            }
        });
    }

    /** The list row that shows this title. */
    private static View row(View root, String title) {
        // Climbs from the text view through its parents until the parent is the playLists list, so
        // the view returned is the list's direct child for this row.
        View view = Ui.find(root, title);
        ViewParent parent = view.getParent();
        while (((View) parent).getId() != R.id.playLists) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }
}
