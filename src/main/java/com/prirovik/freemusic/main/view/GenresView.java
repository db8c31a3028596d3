package com.prirovik.freemusic.main.view;

import android.content.Context;

import com.prirovik.freemusic.data.api.bean.Playlist;

/**
 * Callbacks the genres presenter uses to drive the genres screen.
 */
public interface GenresView {

    void openPlaylist(Context context, Playlist playlist);

    void showContent();

    void showNetworkError();

    void showLoadMore();

    Context getContext();
}
