/*
 * Presents the user's playlists and the dialogs around them. bindListeners sets a click listener
 * on the PlayListsAdapter, then creates a PlaylistSource, registers this presenter with it and
 * pushes the current playlists to the adapter. A click on the special create-new entry opens a
 * CreateNewPlayListDialog, other entries open through the PlayListsView, and the more button leads
 * through a delete dialog and a confirmation to the database. The source string decides how the
 * create dialog is shown, and the caller must call detach to unregister from the model.
 */
package com.prirovik.freemusic.main.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.model.PlaylistSource;
import com.prirovik.freemusic.main.view.PlayListsView;
import com.prirovik.freemusic.main.view.adapter.PlayListsAdapter;
import com.prirovik.freemusic.main.widget.ConfirmDeleteDialog;
import com.prirovik.freemusic.main.widget.CreateNewPlayListDialog;
import com.prirovik.freemusic.main.widget.PlaylistDeleteDialog;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;
import com.prirovik.freemusic.util.widget.toast.TextToast;

public class PlaylistDialogPresenter implements PlaylistPresenter, ConditionalNotifier.Listener {
    private PlayListsView mainView;
    private PlaylistSource model;
    private PlayListsAdapter playlistView;
    private CreateNewPlayListDialog createDialog;
    private String source;

    public PlaylistDialogPresenter(PlayListsView mainView, PlayListsAdapter view, String source) {
        this.mainView = mainView;
        this.playlistView = view;
        this.source = source;
        bindListeners();
    }

    private void bindListeners() {
        playlistView.setListener(new PlayListsAdapter.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClick(Playlist item) {
                // The create-new entry is a Playlist flagged by isCreateNewPlayList, not a real
                // list. Each tap builds a new dialog and stores it in createDialog, where the
                // keyboard and dismiss methods find it.
                if (item.isCreateNewPlayList()) {
                    createDialog = new CreateNewPlayListDialog(mainView.getContext());
                    createDialog.setCancelable(false);
                    createDialog.setOnCreateListener(new CreateNewPlayListDialog.OnPlaylistCreateListener() {
                        @Override
                        public void onPlaylistCreated(String playlistName) {
                            // A null or blank name shows a toast and returns before the dismiss
                            // step, so the dialog stays open for another try.
                            if (playlistName == null || TextUtils.isEmpty(playlistName.trim())) {
                                TextToast.showResId(R.string.please_create_songlist);
                                return;
                            }
                            Playlist playlist = new Playlist();
                            // The id is the prefix plus the current millisecond count; for
                            // example, at 1234 ms it is CUSTOM_NEW_PLAYLIST_ID1234.
                            playlist.setId("CUSTOM_NEW_PLAYLIST_ID" + System.currentTimeMillis());
                            playlist.setTitle(playlistName);
                            // The preview holds the app icon's resource id as decimal text, not an
                            // image address.
                            playlist.setPreview(String.valueOf(R.mipmap.app_icon));
                            playlist.setItemCount(0);
                            // The new playlist goes to the database's togglePlaylist, the same
                            // call the delete path uses. The adapter is refreshed only when the
                            // model fires onChanged.
                            AppRuntime.getInstance().getDatabase().togglePlaylist(playlist);
                            if (createDialog.isShowing()) {
                                createDialog.dismiss();
                            }
                        }


                        @Override
                        public void onDismiss() {
                            // Undoes the background shown when the dialog opened, and only for the
                            // playList source.
                            if ("playList".equals(source)) {
                                mainView.hideBackground();
                            }
                        }
                    });
                    // The window type is set before show so a floatView dialog opens as a system
                    // alert window, and its position is adjusted only after show.
                    if ("floatView".equals(source)) {
                        createDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    createDialog.show();
                    if ("floatView".equals(source)) {
                        createDialog.updatePosition();
                    }
                    if ("playList".equals(source)) {
                        mainView.showBackground();
                    }
                } else {
                    mainView.openPlaylist(mainView.getContext(), item);
                }
            }

            @Override
            public void onPlaylistMoreClick(View anchorView, Playlist playlist) {
                final PlaylistDeleteDialog dialog = new PlaylistDeleteDialog(mainView.getContext());
                dialog.setOnDeleteListener(new PlaylistDeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        final ConfirmDeleteDialog confirmDialog = new ConfirmDeleteDialog(mainView.getContext());
                        // Only the confirm callback of this second dialog reaches the database, so
                        // choosing delete in the first dialog removes nothing by itself.
                        confirmDialog.setOnConfirmListener(new ConfirmDeleteDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                AppRuntime.getInstance().getDatabase().togglePlaylist(playlist);
                            }
                        });
                        confirmDialog.show();
                    }
                });
                dialog.show();
                // place the popup at the anchor's window position
                final int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                dialog.setPosition(location[0], location[1]);
            }
        });
        // The model is created after the click listener is set, and this first setPlaylists fills
        // the adapter before any change notification arrives.
        model = MainFactory.createDialogModel();
        model.addListener(this);
        playlistView.setPlaylists(model.getPlaylists());
    }


    @Override
    public void detach() {
        // Unregisters from the model. Without this call, onChanged can keep reaching this
        // presenter and its adapter after the view is gone.
        model.removeListener(this);
    }

    @Override
    public void onChanged() {
        playlistView.setPlaylists(model.getPlaylists());
    }

    @Override
    public void showDialog() {
        // This method and the two after it act on the most recent create dialog, and they do
        // nothing before the first create tap or once that dialog is closed.
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.showKeyboard();
        }
    }

    @Override
    public void hideDialog() {
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.hideKeyboard();
        }
    }

    @Override
    public void dismissDialog() {
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.dismiss();
        }
    }
}
