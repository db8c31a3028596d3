/*
 * Static factory that builds the main screen's models and presenters and returns them behind their
 * interfaces, so callers never name the concrete classes. Each call creates a new instance, and
 * nothing is cached or shared between calls. The presenters and title source built here call back
 * into this factory for their own models, so this class is the one place where those pairings are
 * fixed.
 */
package com.prirovik.freemusic.main;

import android.support.v4.view.PagerAdapter;

import com.prirovik.freemusic.main.model.CategoryTitleModel;
import com.prirovik.freemusic.main.model.CategoryTitleProvider;
import com.prirovik.freemusic.main.model.PlayListGroupModel;
import com.prirovik.freemusic.main.model.PlayListGroupProvider;
import com.prirovik.freemusic.main.model.PlaylistSource;
import com.prirovik.freemusic.main.model.PlaylistSourceImpl;
import com.prirovik.freemusic.main.presenter.GroupPresenter;
import com.prirovik.freemusic.main.presenter.GroupPresenterImpl;
import com.prirovik.freemusic.main.presenter.PagerTitleSource;
import com.prirovik.freemusic.main.presenter.PlaylistDialogPresenter;
import com.prirovik.freemusic.main.presenter.PlaylistPresenter;
import com.prirovik.freemusic.main.presenter.TitleSource;
import com.prirovik.freemusic.main.view.GenresView;
import com.prirovik.freemusic.main.view.PlayListsView;
import com.prirovik.freemusic.main.view.adapter.GenresAdapter;
import com.prirovik.freemusic.main.view.adapter.PlayListsAdapter;

public class MainFactory {
    public static CategoryTitleProvider createTitleModel() {
        return new CategoryTitleModel();
    }

    public static TitleSource createTitleSource(PagerAdapter adapter) {
        return new PagerTitleSource(adapter);
    }

    /**
     * The callback goes straight to the new model, and GroupPresenterImpl passes one whose methods
     * update its adapter and host view as loading proceeds.
     */
    public static PlayListGroupProvider createListModel(PlayListGroupModel.PlayListGroupCallback callback) {
        return new PlayListGroupModel(callback);
    }


    public static GroupPresenter createGroupPresenter(GenresAdapter view, GenresView host) {
        return new GroupPresenterImpl(view, host);
    }

    /**
     * source is passed through unchanged, and PlaylistDialogPresenter compares it with "floatView"
     * and "playList" to decide how its create dialog is shown.
     */
    public static PlaylistPresenter createPlaylistPresenter(PlayListsView mainView, PlayListsAdapter playlistView, String source) {
        return new PlaylistDialogPresenter(mainView, playlistView, source);
    }

    public static PlaylistSource createDialogModel() {
        return new PlaylistSourceImpl();
    }


}
