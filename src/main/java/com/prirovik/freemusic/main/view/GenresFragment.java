/*
 * Shows a paged three-column grid of genre playlists with progress, network-error and empty
 * layouts, driven by a GroupPresenter from MainFactory. onActivityCreated builds the grid and its
 * adapter and attaches a load-more footer. It then hands the adapter and this view to the
 * presenter, which calls the show methods. Scrolling to the bottom calls loadMore, and the reload
 * area retries with load. Each show method sets the visibility of all five views, so one call
 * fully decides what is on screen.
 */
package com.prirovik.freemusic.main.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.presenter.GroupPresenter;
import com.prirovik.freemusic.main.view.adapter.GenresAdapter;
import com.prirovik.freemusic.setting.SettingActivity;
import com.prirovik.freemusic.util.widget.ExpandableGridView;

public class GenresFragment extends Fragment implements GenresView{

    public static GenresFragment newInstance(){
        return new GenresFragment();
    }

    private GroupPresenter presenter;
    private GenresAdapter adapter;

    private RelativeLayout progressLayout;
    private RelativeLayout networkErrorLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout loadMoreLayout;

    private ExpandableGridView gridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_genres_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressLayout = (RelativeLayout) getView().findViewById(R.id.progress_layout);
        networkErrorLayout = (RelativeLayout) getView().findViewById(R.id.network_error_layout);
        LinearLayout reloadLayout = (LinearLayout) getView().findViewById(R.id.reload_layout);

        emptyLayout = (RelativeLayout) getView().findViewById(R.id.empty_layout);


        gridView = (ExpandableGridView) getView().findViewById(R.id.expandable_grid_view);
        gridView.setRealNumColumns(3);
        adapter = new GenresAdapter();
        gridView.setAdapter(adapter);
        adapter.setGridView(gridView);
        // Inflated with the grid as parent for its layout params but not attached; addFooterView
        // below attaches it.
        View more = LayoutInflater.from(getContext()).inflate(R.layout.prompt_load_more, gridView, false);
        loadMoreLayout = (RelativeLayout) more.findViewById(R.id.load_more_layout);


        // Created after the adapter exists because the presenter is given that adapter to fill.
        presenter = MainFactory.createGroupPresenter(adapter, this);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        gridView.setOnScrollToBottomListener(new ExpandableGridView.OnScrollToBottomListener() {
            @Override
            public void onScrolledToBottom() {
                // Reaching the bottom of the grid loads the next page.
                presenter.loadMore();
            }
        });
        // The footer's load_more_layout is the view the show methods toggle.
        gridView.addFooterView(more);

        getView().findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.launch(getContext());
            }
        });

        // Starts in the progress state until the presenter switches to content or network error.
        showProgress();
    }

    @Override
    public void showContent() {
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the footer's space reserved while hiding its prompt, unlike GONE in
        // showProgress.
        loadMoreLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNetworkError() {
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Not declared in GenresView, so the presenter cannot reach it through that interface; it sets
     * the initial state.
     */
    public void showProgress(){
        progressLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoadMore() {
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the host to MainActivity, so this fragment must live in that activity; the context
     * argument is not used.
     */
    @Override
    public void openPlaylist(Context context, Playlist list) {
        ((MainActivity) getActivity()).openPlaylistDetails(list);
    }
}
