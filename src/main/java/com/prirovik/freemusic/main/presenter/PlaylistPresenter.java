/*
 * Operations a playlists presenter exposes: detaching, and showing, hiding or dismissing its
 * dialog.
 */
package com.prirovik.freemusic.main.presenter;

public interface PlaylistPresenter {
    void detach();

    void showDialog();

    void hideDialog();

    void dismissDialog();
}
