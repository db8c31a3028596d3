/*
 * Contract for the playlists screen: toggling its background, opening a chosen playlist and
 * providing a Context. PlayListsFragment implements it.
 */
package com.prirovik.freemusic.main.view;

import android.content.Context;

import com.prirovik.freemusic.data.api.bean.Playlist;

public interface PlayListsView {

    void showBackground();

    void openPlaylist(Context context, Playlist playlist);

    void hideBackground();

    Context getContext();
}
