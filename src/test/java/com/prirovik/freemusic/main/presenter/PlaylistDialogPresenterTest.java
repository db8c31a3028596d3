package com.prirovik.freemusic.main.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.view.PlayListsView;
import com.prirovik.freemusic.main.view.adapter.PlayListsAdapter;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.quateno.freemusicdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * "Create new" in the playlists list: a blank name is refused with a toast and the dialog stays;
 * a real name is stored as a new custom playlist that the list then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlaylistDialogPresenterTest.App.class)
public class PlaylistDialogPresenterTest {

    /** The app in the music process, with only the runtime started. */
    public static class App extends FreeMusicApplication {
        @Override
        public void onCreate() {
            try {
                for (String name : new String[]{"initialized", "inMusicProcess"}) {
                    Field f = ProcessChecker.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, true);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            AppRuntime.getInstance().init();
        }
    }

    @Test
    public void blankNameIsRefusedAndARealNameBecomesACustomPlaylist() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayListsAdapter adapter = new PlayListsAdapter();
        new PlaylistDialogPresenter(new PlayListsView() {
            public void showBackground() { }
            public void openPlaylist(Context context, Playlist playlist) { }
            public void hideBackground() { }
            public Context getContext() { return activity; }
        }, adapter, "playList");
        int before = adapter.getItemCount();

        clickRow(adapter, createRow(adapter));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.content);
        name.setText("   ");
        dialog.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_create_songlist),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(before, adapter.getItemCount());

        name.setText("Road trip");
        dialog.findViewById(R.id.create).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, adapter.getItemCount());
        Playlist created = null;
        for (Playlist p : AppRuntime.getInstance().getDatabase().getPlaylists()) {
            if ("Road trip".equals(p.getTitle())) created = p;
        }
        assertTrue(created != null && created.isCustomPlayList());
    }

    private static int createRow(PlayListsAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getPlaylist(i).isCreateNewPlayList()) return i;
        }
        throw new AssertionError("no create-new row");
    }

    private static void clickRow(PlayListsAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(FreeMusicApplication.getAppContext());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }
}
