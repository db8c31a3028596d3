/*
 * The interface the presenter uses to drive the search view: it gives access to the adapter, input
 * box and Context, switches the prompt, list and delete button, opens the item menu and playlist
 * picker, and requests the floating window.
 */
package com.prirovik.freemusic.search.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.search.adapter.SearchResultAdapter;

public interface SearchScreen {

    SearchResultAdapter getAdapter();

    void setPromptVisibility(int visibility);

    void showItemMenu(ViewGroup parent, Video video, View rowView);

    void showPlaylistPicker(Video video);

    void showFloatWindow(int[] position, int resourceType);

    EditText getSearchInput();

    void setDeleteVisibility(int visibility);

    void showLoading();

    void showEmpty();

    void showError();

    void dismissItemMenu();

    void showList();

    Context getContext();

    boolean isActive();
}
