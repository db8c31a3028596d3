package com.prirovik.freemusic.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.TubeMainFragment;
import com.prirovik.freemusic.playdetails.view.PlayDetailsActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the my-playlists tab creates, opens and deletes custom playlists and follows the store. */
@RunWith(RobolectricTestRunner.class)
public class PlayListsFragmentTest {

    @Test
    public void createOpenAndDeleteACustomPlaylist() {
        MainActivity activity = startVideoUi();
        activity.findViewById(R.id.playlists_button).performClick();
        final View page = page(activity, 4);
        Ui.waitUntil(new Ui.Condition() {
            public boolean holds() { return Ui.texts(page).contains("Create new playlist"); }
        });

        clickRow(page, "Create new playlist");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.content);
        name.setText("   ");
        dialog.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_create_songlist),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(find("Road trip"));

        name.setText("Road trip");
        dialog.findViewById(R.id.create).performClick();
        assertFalse(dialog.isShowing());
        Playlist created = find("Road trip");
        assertTrue(created != null && created.isCustomPlayList());
        waitForText(page, "Road trip", true);

        // The list follows the store: a playlist stored elsewhere shows up too.
        Playlist other = new Playlist();
        other.setId("CUSTOM_NEW_PLAYLIST_ID_OTHER");
        other.setTitle("Evening walk");
        AppRuntime.getInstance().getDatabase().addPlaylist(other);
        waitForText(page, "Evening walk", true);

        clickRow(page, "Road trip");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(created.getId(), ((Playlist) opened.getParcelableExtra("PLAYLIST")).getId());

        row(page, "Road trip").findViewById(R.id.main_playlists_item_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(find("Road trip"));
        waitForText(page, "Road trip", false);
        assertTrue(Ui.texts(page).contains("Evening walk"));
    }

    private static MainActivity startVideoUi() {
        com.quateno.freemusicdownload.MainActivity launcher =
                Robolectric.buildActivity(com.quateno.freemusicdownload.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View page(MainActivity activity, int index) {
        TubeMainFragment main = (TubeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainContent");
        ShadowLooper.idleMainLooper();
        return main.pages.get(index).getView();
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
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                return Ui.texts(root).contains(text) == shown;
            }
        });
    }

    private static void clickRow(View root, String title) {
        row(root, title).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The list row that shows this title. */
    private static View row(View root, String title) {
        View view = findText(root, title);
        ViewParent parent = view.getParent();
        while (((View) parent).getId() != R.id.playLists) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
