/*
 * Drives a grouped playlist list. The constructor installs a selection listener on the
 * GenresAdapter and starts load, which builds a group model through MainFactory and asks it to
 * load. The model reports back through callbacks that refresh the adapter and switch the
 * GenresView between its content, load-more and error states.
 */
package com.prirovik.freemusic.main.presenter;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.model.PlayListGroupModel;
import com.prirovik.freemusic.main.model.PlayListGroupProvider;
import com.prirovik.freemusic.main.model.bean.PlayListGroup;
import com.prirovik.freemusic.main.view.GenresView;
import com.prirovik.freemusic.main.view.adapter.GenresAdapter;

public class GroupPresenterImpl implements GroupPresenter {
    private PlayListGroupProvider model;
    private GenresAdapter view;
    private GenresView host;

    public GroupPresenterImpl(GenresAdapter view, GenresView host) {
        this.view = view;
        this.host = host;
        view.setListener(new GenresAdapter.OnPlaylistSelectedListener() {
            @Override
            public void onPlaylistSelected(Playlist item) {
                host.openPlaylist(host.getContext(), item);
            }

            @Override
            public void onGroupSelected(PlayListGroup group) {

            }
        });
        load();
    }

    @Override
    public void load() {
        // Each call replaces model with a new instance. The callbacks read the field when they
        // run, so they see the newest model, not necessarily the one they were created with.
        model = MainFactory.createListModel(new PlayListGroupModel.PlayListGroupCallback() {
            @Override
            public void onGroupsChanged() {
                view.notifyDataSetChanged();
            }

            @Override
            public void onLoadError() {
                host.showNetworkError();
            }

            @Override
            public void onGroupAdded() {
                // Groups are re-read from the model on every add, and then every group row is
                // expanded, so new groups appear open.
                view.setGroups(model.getGroups());
                for (int i = 0; i < view.getGroupCount(); i++) {
                    view.getGridView().expandGroup(i);
                }
            }

            @Override
            public void onLoadStart() {
                // Load-more is shown only when the adapter holds exactly two groups at the moment
                // a load starts.
                if (view.getGroupCount() == 2) {
                    host.showLoadMore();
                }
            }

            @Override
            public void onDataLoaded() {
                host.showContent();
            }
        });
        model.load();
    }

    @Override
    public void loadMore() {
        // Does nothing when no model has been created.
        if (model != null) {
            model.loadMore();
        }
    }
}
