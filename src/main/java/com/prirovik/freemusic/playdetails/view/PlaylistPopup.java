/*
 * Shows the user's own playlists in a RecyclerView inside a focusable popup and implements
 * PlayListsView for the presenter built by MainFactory. The presenter fills the adapter and, when
 * a playlist is chosen, calls openPlaylist. That call hands the choice to the PlaylistListener and
 * closes the popup. The host is expected to call resume and pause with its own lifecycle, and
 * release when it is done.
 */
package com.prirovik.freemusic.playdetails.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.presenter.PlaylistPresenter;
import com.prirovik.freemusic.main.view.PlayListsView;
import com.prirovik.freemusic.main.view.adapter.CustomPlaylistsAdapter;

/**
 * Picker of the user's own playlists, with the "create new" entry, for adding a video. The source
 * ("playSearch", "floatView", ...) tells the presenter how to show its create dialog.
 */
public class PlaylistPopup extends PopupWindow implements PlayListsView {
    /**
     * Kept because a PopupWindow offers no context of its own, and the presenter gets one through
     * getContext().
     */
    private Context context;
    /**
     * Dimming layer in the popup that the presenter turns on and off through showBackground and
     * hideBackground.
     */
    private View background;
    private PlaylistPresenter presenter;
    private PlaylistListener listener;

    public PlaylistPopup(Context context, String source) {
        super(LayoutInflater.from(context).inflate(R.layout.playlist_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        background = getContentView().findViewById(R.id.background);
        RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.playLists);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        CustomPlaylistsAdapter adapter = new CustomPlaylistsAdapter();
        // The presenter fills the adapter before the list first asks for its size.
        presenter = MainFactory.createPlaylistPresenter(this, adapter, source);
        recyclerView.setAdapter(adapter);
        // A transparent background is what lets the outside touch below close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // The listener's onDismiss runs on any close, including the one in openPlaylist after a
        // selection.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    public void openPlaylist(Context context, Playlist playlist) {
        if (listener != null) {
            listener.onPlaylistSelected(playlist);
        }
        dismiss();
    }

    @Override
    public void showBackground() {
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackground() {
        background.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Shows the presenter's create dialog again when the host resumes; pause() hides it without
     * discarding it.
     */
    public void resume() {
        presenter.showDialog();
    }

    public void pause() {
        presenter.hideDialog();
    }

    /**
     * Closes the create dialog and stops following the playlist store.
     */
    public void release() {
        presenter.dismissDialog();
        // The dialog is closed before detaching, so the presenter can still reach it.
        presenter.detach();
    }

    public interface PlaylistListener {
        void onPlaylistSelected(Playlist playlist);

        void onDismiss();
    }
}
